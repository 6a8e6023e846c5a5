/*
 * Shows a single modal waiting dialog during a transaction step. An integer type code selects the
 * message, and the dialog has a GIF, a cancel button and a connect button. Cancel closes the
 * dialog and calls the TransactionCallback with null and an empty string. Connect only closes it.
 * Only the latest dialog is kept in an object-wide field, so dismiss() closes whichever show()
 * created last.
 */
package io.calrerex.messenger.helpers

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.TextView
import io.calrerex.messenger.R
import hb.SubmitTransactionListener
import org.calrerex.sdk.Transaction
import org.calrerex.sdk.TransactionCallback
import pl.droidsonroids.gif.GifDrawable
import pl.droidsonroids.gif.GifImageView
import java.io.IOException

object WaitingDialogHelper {

    /**
     * Each show() overwrites this field without dismissing an earlier dialog still on screen.
     */
    private var dialog: AlertDialog? = null

    private var messageView: TextView? = null
    private var cancelButton: Button? = null
    private var connectButton: Button? = null

    /**
     * Codes 4, 5 and 6 have no getters. Code 6, and any code not matched below, leaves the
     * layout's default message. Codes 3 and 7 show the same text.
     */
    private val typeChangeTrust = 1
    private val typeUserAgreement = 2
    private val typeSend = 3
    private val typeSetOffer = 4
    private val typeRemoveOffer = 5
    private val typeOther = 6
    private val typeSendAlt = 7

    fun show(type: Int, activity: Activity,transaction: Transaction,callback: SubmitTransactionListener,tc: TransactionCallback) {

        try{
            val dialogView: View

            val dialogBuilder = AlertDialog.Builder(activity)
            val inflater =
                activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater

            dialogView = inflater.inflate(R.layout.dialog_waiting_pin, null)

            dialogBuilder.setView(dialogView)
            dialogBuilder.create()
            dialog = dialogBuilder.show()

            dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

            messageView = dialogView.findViewById(R.id.tv_dialog_message)
            cancelButton = dialogView.findViewById(R.id.btn_cancel)
            connectButton = dialogView.findViewById(R.id.btn_connect)
            val gifImageView = dialogView.findViewById<View>(R.id.gif_watch) as GifImageView

            if (type == typeChangeTrust){
                messageView?.text = activity.getString(R.string.hw_changeTrust_text)
            } else if (type == typeUserAgreement) {
                messageView?.text = activity.getString(R.string.hw_userAgreement_text)
            } else if (type == typeSend) {
                messageView?.text = activity.getString(R.string.hw_send_text)
            } else if (type == typeSetOffer) {
                messageView?.text = activity.getString(R.string.hw_setOffer_text)
            } else if (type == typeRemoveOffer) {
                messageView?.text = activity.getString(R.string.hw_removeOffer_text)
            } else if (type == typeSendAlt) {
                messageView?.text = activity.getString(R.string.hw_send_text)
            }

            // Cancel is the only path that notifies the transaction callback.
            cancelButton?.setOnClickListener{
                dismiss()
                tc.callback(null,"")
            }

            connectButton?.setOnClickListener {
                dismiss()
            }

            try {
                // If the GIF asset fails to load, the error is only printed and the dialog stays
                // up without the animation.
                gifImageView.setImageDrawable(GifDrawable(activity.assets, "calrerex_logo.gif"))
            } catch (e: IOException) {
                e.printStackTrace()
            }

        }catch (e: Exception){
            // Any other failure returns silently. If it happens after dialogBuilder.show(), the
            // dialog stays visible.
            return
        }
    }

    /**
     * Does nothing when no dialog has been shown yet.
     */
    fun dismiss(){
        dialog?.dismiss()
    }

    /**
     * These getters expose the private codes so callers pass values that match the branches in
     * show().
     */
    fun getChangeTrustType(): Int{
        return typeChangeTrust
    }

    fun getUserAgreementType(): Int{
        return typeUserAgreement
    }

    fun getSendType(): Int{
        return typeSend
    }

    fun getSendAltType(): Int{
        return typeSendAlt
    }

}
