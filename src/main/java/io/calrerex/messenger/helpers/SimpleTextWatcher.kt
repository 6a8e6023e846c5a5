/*
 * Stubs out two TextWatcher callbacks, so a subclass has to implement only onTextChanged.
 */
package io.calrerex.messenger.helpers

import android.text.Editable
import android.text.TextWatcher

abstract class SimpleTextWatcher : TextWatcher {

    override fun afterTextChanged(editable: Editable) {

    }

    override fun beforeTextChanged(text: CharSequence, start: Int, count: Int, after: Int) {

    }
}
