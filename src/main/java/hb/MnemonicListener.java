/*
 * A no-argument signal, fired when the mnemonic item is clicked.
 */
package hb;

public interface MnemonicListener {
    void onMnemonicClicked();
}
