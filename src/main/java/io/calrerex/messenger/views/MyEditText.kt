package io.calrerex.messenger.views

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.widget.EditText

/**
 * An EditText that hands its text on as a String: text() reads it, and the watchers added here
 * get it after each change (also after setText).
 */
open class MyEditText @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = android.R.attr.editTextStyle
) : EditText(context, attrs, defStyleAttr) {

    /** Handed to the watchers of addMyTextWatcherWithTag with each change (a form field's id). */
    var myTag: String = ""

    fun text(): String = text.toString()

    fun addMyTextWatcher(onChanged: (String) -> Unit) {
        addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                onChanged(s.toString())
            }
        })
    }

    fun addMyTextWatcherWithTag(onChanged: (String, String) -> Unit) {
        addMyTextWatcher { onChanged(it, myTag) }
    }
}
