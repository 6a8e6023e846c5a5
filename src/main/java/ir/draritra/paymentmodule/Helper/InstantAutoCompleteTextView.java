/*
 * Extends AutoCompleteTextView to show its suggestion drop-down as soon as it gains focus or is
 * attached while focused, even before any text is typed. Because enoughToFilter always returns
 * true, the configured threshold is ignored and filtering runs on empty text.
 */
package ir.draritra.paymentmodule.Helper;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AutoCompleteTextView;

public class InstantAutoCompleteTextView extends AutoCompleteTextView {

    private boolean showAlways;

    public InstantAutoCompleteTextView(Context context) {
        super(context);
    }

    /**
     * Opens the drop-down only when the view has focus and its window is visible, so losing focus
     * or an unseen window does not open it.
     */
    private void showDropDownIfFocused() {
        if (isFocused() && getWindowVisibility() == View.VISIBLE) {
            showDropDown();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Covers a view that is already focused when it is attached, since no focus change follows
        // in that case.
        showDropDownIfFocused();
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        showDropDownIfFocused();
    }

    @Override
    public boolean enoughToFilter() {
        // Always true, so empty or short text still triggers filtering and the drop-down.
        return true;
    }

    public void setShowAlways(boolean showAlways) {
        this.showAlways = showAlways;
    }

    public InstantAutoCompleteTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public InstantAutoCompleteTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(21)
    public InstantAutoCompleteTextView(Context context, AttributeSet attrs, int defStyleAttr,
            int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

}
