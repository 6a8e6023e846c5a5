package io.calrerex.messenger.views

import android.content.Context
import android.util.AttributeSet

/**
 * The text field for an account id or a Calrerex address (source, destination, receiver).
 */
class EditTextCalrerexId @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    MyEditText(context, attrs)
