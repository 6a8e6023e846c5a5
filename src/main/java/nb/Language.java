/*
 * Each constant loads its word list from a classpath text file on the first getWords call and
 * caches it. Lines are trimmed, blank ones are skipped, and the result is unmodifiable; a missing
 * resource gives an empty list, while a read error throws IllegalStateException.
 */
package nb;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The mnemonic word lists, 2048 words each in BIP-39 order, read from the bip39/ resources. A list
 * whose resource is missing is empty.
 */
public enum Language {
    ENGLISH("english"),
    PERSIAN("persian");

    private final String resource;
    private List<String> words;

    Language(String name) {
        // Example: ENGLISH reads /bip39/english.txt, an absolute classpath path.
        this.resource = "/bip39/" + name + ".txt";
    }

    /**
     * Synchronized so that racing first calls load only once; an empty list from a missing file is
     * cached as well, so it is never retried.
     */
    public synchronized List<String> getWords() {
        if (words == null) {
            words = load();
        }
        return words;
    }

    private List<String> load() {
        List<String> list = new ArrayList<>();
        InputStream in = Language.class.getResourceAsStream(resource);
        if (in == null) {
            return Collections.emptyList();
        }
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
            String line;
            while ((line = reader.readLine()) != null) {
                if (!line.trim().isEmpty()) {
                    list.add(line.trim());
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException("cannot read " + resource, e);
        }
        return Collections.unmodifiableList(list);
    }
}
