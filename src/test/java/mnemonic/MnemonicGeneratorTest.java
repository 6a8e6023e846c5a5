/*
 * Checks the mnemonic code end to end: a known 16-byte entropy becomes a fixed 12-word phrase and
 * then a 64-byte seed, and a known phrase derives fixed account IDs at indices 0 and 1. A freshly
 * generated phrase must use only listed words and derive a key, and three malformed phrases must
 * be rejected by createSeed with MnemonicException.
 */
package mnemonic;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.bouncycastle.util.encoders.Hex;
import org.junit.Test;

import nb.Language;

public class MnemonicGeneratorTest {

    private static final String SEP5_MNEMONIC =
            "illness spike retreat truth genius clock brain pass fit cave bargain toe";

    @Test
    public void bip39VectorEntropyToWordsToSeed() {
        // Sixteen bytes are 128 bits of entropy; with the 4-bit checksum that makes 132 bits,
        // split into twelve 11-bit word indexes.
        String words = MnemonicGenerator.toMnemonic(new byte[16], Language.ENGLISH.getWords());
        assertEquals("abandon abandon abandon abandon abandon abandon abandon abandon abandon abandon abandon about", words);
        // The seed depends on the passphrase as well as the words, so the expected bytes hold only
        // for this exact pair.
        byte[] seed = MnemonicGenerator.toSeed(words.toCharArray(), "TREZOR".toCharArray());
        assertArrayEquals(Hex.decode("c55257c360c07c72029aebc1b53c05ed0362ada38ead3e3e9efa3708e53495531f09a6987599d18264c1e1c92f2cf141630c7a3c4ab7c81b2f001698e7463b04"), seed);
    }

    @Test
    public void sep0005VectorSeedToAccountIds() throws MnemonicException {
        // A null passphrase is passed and the third argument is the account index, so indices 0
        // and 1 of the same phrase must give two different, fixed accounts.
        assertEquals("GDRXE2BQUC3AZNPVFSCEZ76NJ3WWL25FYFK6RGZGIEKWE4SOOHSUJUJ6",
                MnemonicGenerator.deriveKeyPair(SEP5_MNEMONIC.toCharArray(), null, 0).getAccountId());
        assertEquals("GBAW5XGWORWVFE2XTJYDTLDHXTY2Q2MO73HYCGB3XMFMQ562Q2W2GJQX",
                MnemonicGenerator.deriveKeyPair(SEP5_MNEMONIC.toCharArray(), null, 1).getAccountId());
    }

    @Test
    public void aNewPhraseHasTwelveListedWordsAndDerivesAKey() throws MnemonicException {
        String phrase = new String(MnemonicGenerator.generate12WordMnemonic());
        String[] words = phrase.split(" ");
        assertEquals(12, words.length);
        for (String w : words) {
            assertEquals(true, Language.ENGLISH.getWords().contains(w));
        }
        // An encoded account ID is 56 characters, so this checks that the new phrase derived an ID
        // of the right length.
        assertEquals(56, MnemonicGenerator.deriveKeyPair(phrase.toCharArray(), null, 0).getAccountId().length());
    }

    @Test
    public void aBadChecksumAnUnknownWordAndAnEmptyPhraseAreRejected() {
        // The first phrase uses only listed words but its last word fails the checksum, the second
        // ends in a word not in the list, and the third has no words at all.
        String[] bad = {
                "abandon abandon abandon abandon abandon abandon abandon abandon abandon abandon abandon abandon",
                "illness spike retreat truth genius clock brain pass fit cave bargain tomatoes",
                ""};
        for (String phrase : bad) {
            try {
                MnemonicGenerator.createSeed(phrase.toCharArray());
                // fail throws an AssertionError, which the catch below does not take, so the test
                // fails only when createSeed returns instead of throwing MnemonicException.
                fail("accepted: " + phrase);
            } catch (MnemonicException expected) {
            }
        }
    }
}
