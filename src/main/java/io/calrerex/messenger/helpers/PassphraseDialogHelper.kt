/*
 * Drives a passphrase entry dialog that asks for the phrase twice and reports it to the listener
 * only when both entries match. show() replaces the confirm handler set in init. The first
 * non-empty entry is stored in originalPhrase and isConfirm switches to true. The next entry is
 * compared against it. A mismatch in show() hides the input and disables confirm, which leaves
 * only cancel. showw() builds a separate non-cancelable dialog from its own inflated view. It
 * reports empty input and allows retries after a mismatch. Both paths share isConfirm and
 * originalPhrase on the same instance.
 */
package io.calrerex.messenger.helpers

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import io.calrerex.messenger.R
import resources.ViewIds

@SuppressLint("InflateParams")
class PassphraseDialogHelper(
    private val activity: Activity,
    private val listener: PassphraseListener
) : androidx.appcompat.app.AlertDialog.Builder(activity) {

    /**
     * The view is inflated once in init and reused by show(), so repeated show() calls on one
     * builder reuse the same view and state.
     */
    private lateinit var viewInflated: View
    private lateinit var inputEditText: EditText
    /**
     * This is false until the first entry is accepted. After that, every non-empty entry is
     * treated as the confirmation.
     */
    private var isConfirm: Boolean = false
    private var originalPhrase: String = ""

    init {
        val inflater = LayoutInflater.from(activity)
        viewInflated =
            inflater.inflate(
                R.layout.dialog_passphrase,
                activity.findViewById(android.R.id.content),
                false
            )
        inputEditText = viewInflated.findViewById(R.id.passphraseEditText)
        setView(viewInflated)

        // This handler forwards the raw text with no confirmation step. It is active only until
        // show() installs its own handler.
        viewInflated.findViewById<Button>(ViewIds.confirmButton).setOnClickListener {
            listener.onPassphraseEntered(inputEditText.text.toString())
        }
    }

    override fun show(): AlertDialog {
        val alertDialog = super.show()

        // A transparent window background lets only the inflated layout's own drawing appear.
        alertDialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        viewInflated.findViewById<Button>(ViewIds.confirmButton).setOnClickListener {
            val inputString = inputEditText.text.toString()
            // Empty input is ignored silently, with no message and no change of state.
            if (inputString.isEmpty())
                return@setOnClickListener
            if (isConfirm) {
                // The passphrase goes to the listener only when the second entry equals the first
                // exactly, including case and whitespace.
                if (originalPhrase == inputString) {
                    listener.onPassphraseEntered(inputString)
                    alertDialog.cancel()
                } else {
                    viewInflated.findViewById<TextView>(ViewIds.messageText).text =
                        context.getString(R.string.passphrase_dialog_error)
                    viewInflated.findViewById<TextView>(ViewIds.titleText).text =
                        context.getString(R.string.appError)
                    val shake = AnimationUtils.loadAnimation(activity, R.anim.shake)
                    inputEditText.startAnimation(shake)
                    inputEditText.setText("")
                    // After a mismatch the field is hidden and confirm is disabled, while
                    // isConfirm stays true. The user can only cancel.
                    inputEditText.visibility = View.GONE
                    viewInflated.findViewById<Button>(ViewIds.confirmButton).isEnabled = false
                }
            } else {
                // The first entry is kept in memory only and the field is cleared for the repeat.
                originalPhrase = inputString
                inputEditText.setText("")
                viewInflated.findViewById<TextView>(ViewIds.titleText).text =
                    context.getString(R.string.RepeatTheWord)
                viewInflated.findViewById<TextView>(ViewIds.messageText).text =
                    context.getString(
                        R.string.MnemonicPhraseText
                    )
                isConfirm = true
            }
        }

        viewInflated.findViewById<Button>(ViewIds.cancelButton).setOnClickListener {
            alertDialog.cancel()
        }

        return alertDialog
    }

    /**
     * This alternative dialog does not use the viewInflated and inputEditText fields. Its local
     * variables of the same names shadow them.
     */
    fun showw(): AlertDialog {
        val dialogBuilder = AlertDialog.Builder(activity)
        val inflater: LayoutInflater =
            activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val dialogView: View = inflater.inflate(R.layout.dialog_passphrase, null)
        val viewInflated: View = dialogView
        val inputEditText: EditText = dialogView.findViewById(R.id.passphraseEditText)
        dialogBuilder.setView(dialogView)
        dialogBuilder.create()
        val alertDialog: AlertDialog = dialogBuilder.show()
        // Non-cancelable, so back and outside taps do not close it. Only the cancel button or a
        // matching confirmation dismisses it.
        alertDialog.setCancelable(false)
        alertDialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        dialogView.findViewById<Button>(ViewIds.confirmButton).setOnClickListener {
            val inputString = inputEditText.text.toString()
            // Unlike show(), empty input here shows the info text followed by the empty-field
            // notice.
            if (inputString.isEmpty()) {
                dialogView.findViewById<TextView>(ViewIds.messageText).text =
                    context.getString(R.string.passphrase_dialog_info) + "\n\n" + context.getString(
                        R.string.passphrase_dialog_empty_field
                    )
            } else if (isConfirm) {
                if (originalPhrase == inputString) {
                    listener.onPassphraseEntered(inputString)
                    alertDialog.dismiss()
                } else {
                    dialogView.findViewById<TextView>(ViewIds.messageText).text =
                        context.getString(R.string.passphrase_dialog_error)
                    val shake = AnimationUtils.loadAnimation(activity, R.anim.shake)
                    inputEditText.startAnimation(shake)
                    // On a mismatch only the field is cleared. originalPhrase and isConfirm stay
                    // as they are, so the next entry is again compared with the first.
                    inputEditText.setText("")
                }
            } else {
                originalPhrase = inputString
                inputEditText.setText("")
                dialogView.findViewById<TextView>(ViewIds.messageText).text =
                    context.getString(R.string.passphrase_dialog_confirm)
                isConfirm = true
            }
        }

        dialogView.findViewById<Button>(ViewIds.cancelButton).setOnClickListener {
            alertDialog.dismiss()
        }

        return alertDialog
    }

    /**
     * Receives the confirmed passphrase. The init handler can also call it with unconfirmed text.
     */
    interface PassphraseListener {
        fun onPassphraseEntered(passphrase: String)
    }
}
