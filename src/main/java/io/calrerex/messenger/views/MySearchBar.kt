/*
 * Builds its three children in code rather than from a layout. They are added in the order icon,
 * text field, clear button, which is their left-to-right order in the horizontal row. The inner
 * EditText stays private, so callers read, set and watch its text only through the wrapper
 * methods, and hear search state through one listener.
 */
package io.calrerex.messenger.views

import android.content.Context
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.Gravity
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import callbacks.SearchActionListener
import io.calrerex.messenger.R

/**
 * A search field between a search icon and a clear button. enableSearch focuses the field and
 * opens the keyboard; a tap on the icon ends the search; the clear button empties the field. The
 * listener hears when the search starts and ends.
 */
class MySearchBar @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    LinearLayout(context, attrs) {

    private val searchEdit = EditText(context)
    private val clearButton = ImageView(context)
    private var searchActionListener: SearchActionListener? = null

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
        val icon = ImageView(context)
        icon.setImageResource(R.drawable.ic_menu_search)
        icon.setOnClickListener { disableSearch() }
        addView(icon, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
        searchEdit.setSingleLine()
        // Zero width with weight 1 gives the field all the space left after the icon and the clear
        // button take their natural size.
        addView(searchEdit, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
        clearButton.setImageResource(android.R.drawable.ic_menu_close_clear_cancel)
        clearButton.id = R.id.mt_clear
        // setText fires the watchers added through addTextChangeListener, so clearing the field
        // reaches them just as typing does.
        clearButton.setOnClickListener { searchEdit.setText("") }
        addView(clearButton, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
    }

    fun text(): String = searchEdit.text.toString()

    fun setText(text: CharSequence?) {
        searchEdit.setText(text)
    }

    fun addTextChangeListener(watcher: TextWatcher) {
        searchEdit.addTextChangedListener(watcher)
    }

    fun setOnSearchActionListener(listener: SearchActionListener) {
        // Only one listener is kept; a later call replaces the earlier one.
        searchActionListener = listener
    }

    fun enableSearch() {
        searchEdit.requestFocus()
        val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.showSoftInput(searchEdit, InputMethodManager.SHOW_IMPLICIT)
        // Reported after the keyboard request, whether or not the keyboard actually appears.
        searchActionListener?.onSearchStateChanged(true)
    }

    /**
     * Reached only from the icon tap set up in init.
     */
    private fun disableSearch() {
        val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(searchEdit.windowToken, 0)
        searchEdit.clearFocus()
        searchActionListener?.onSearchStateChanged(false)
    }
}
