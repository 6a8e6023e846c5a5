/*
 * Two no-argument callbacks, onOk and onClosed; each implementer chooses the reaction.
 */
package wallet;

public interface MnemonicCheckListener {
    void onOk();
    void onClosed();
}
