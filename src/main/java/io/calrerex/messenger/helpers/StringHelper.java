package io.calrerex.messenger.helpers;

/**
 * Text checks for the mnemonic quiz.
 */
public class StringHelper {

    /**
     * True when the text holds a letter of the Arabic script, which the Persian word list uses.
     */
    public static boolean isPersian(String text) {
        for (int i = 0; i < text.length(); i++) {
            if (Character.UnicodeBlock.of(text.charAt(i)) == Character.UnicodeBlock.ARABIC) {
                return true;
            }
        }
        return false;
    }
}
