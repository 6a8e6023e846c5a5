/*
 * Signals the view-phrase click, with no arguments.
 */
package callbacks;

public interface PhraseViewCallback {
    void onViewPhraseClicked();
}
