package mnemonic;

/**
 * A mnemonic that is not a valid BIP-39 phrase: empty, a word count other than 12 to 24 in steps of
 * 3, a word outside the word list, or a wrong checksum.
 */
public class MnemonicException extends Exception {

    public MnemonicException(String message) {
        super(message);
    }
}
