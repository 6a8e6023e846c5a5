/*
 * Every path checks for a null context before building a toast. The plain methods then hand the
 * message to a standard short toast. The others go through showStyled, which wraps the message in
 * a white-text TextView used as the toast's custom view with a long duration. showError,
 * showSuccess and showWithIcon differ only in the background color and start icon they pass.
 */
package io.calrerex.messenger.views

import android.content.Context
import android.graphics.Color
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.ContextCompat
import io.calrerex.messenger.R

/**
 * The app's toasts: a plain message (show, showToast, showMessage), an error on red, a success on
 * green, and a message with an icon at its start. A null context shows nothing.
 */
object ToastUtils {

    fun show(context: Context?, message: String?) = showToast(context, message)

    fun showMessage(context: Context?, message: String?) = showToast(context, message)

    fun showToast(context: Context?, message: String?) {
        if (context == null) return
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
    }

    fun showError(context: Context?, message: String?) {
        if (context == null) return
        showStyled(context, message, ContextCompat.getColor(context, R.color.toast_error), 0)
    }

    fun showSuccess(context: Context?, message: String?) {
        if (context == null) return
        showStyled(context, message, ContextCompat.getColor(context, R.color.toast_success), 0)
    }

    fun showWithIcon(context: Context?, message: String?, icon: Int) {
        if (context == null) return
        showStyled(context, message, Color.DKGRAY, icon)
    }

    private fun showStyled(context: Context, message: String?, background: Int, icon: Int) {
        // 12 dp in pixels, e.g. 24 at density 2.0, used for the padding and the gap beside the
        // icon.
        val padding = (12 * context.resources.displayMetrics.density).toInt()
        val text = TextView(context)
        text.text = message
        text.setTextColor(Color.WHITE)
        text.setBackgroundColor(background)
        text.setPadding(padding, padding, padding, padding)
        text.compoundDrawablePadding = padding
        // An icon of 0 sets no drawable, so error and success toasts show text only.
        text.setCompoundDrawablesWithIntrinsicBounds(icon, 0, 0, 0)
        val toast = Toast(context)
        toast.duration = Toast.LENGTH_LONG
        @Suppress("DEPRECATION")
        toast.view = text
        toast.show()
    }
}
