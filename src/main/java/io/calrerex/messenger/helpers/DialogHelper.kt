/*
 * Shows a remote image in a dialog. showImageDialog inflates the full-screen layout and has
 * Picasso load the URL into its image view. Only once that load succeeds is the dialog built and
 * shown, on the UI thread. The shown dialog is kept in currentDialog so the close button can
 * dismiss it, and a dismiss listener clears it again.
 */
package io.calrerex.messenger.helpers

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import androidx.appcompat.app.AlertDialog
import com.makeramen.roundedimageview.RoundedImageView
import com.squareup.picasso.Callback
import com.squareup.picasso.Picasso
import io.calrerex.messenger.R
import app.resources4.ViewIds

object DialogHelper {

    /**
     * Fixed image addresses held as plain values; none of them is read inside this object.
     */
    val sendTokenUrl = "https://images.example/wallet-img/v1-8/send_token.png"
    val pubAddressUrl = "https://images.example/wallet-img/v1-8/pub-address.png"
    val contactNumUrl = "https://images.example/wallet-img/v1-8/contact-num.png"
    val qrScannerUrl = "https://images.example/wallet-img/v1-8/qr-scanner.png"
    val invitationUrl = "https://images.example/wallet-img/v1-8/invitation.png"
    val buyTokenUrl = "https://images.example/wallet-img/v1-8/buytoken.png"
    val receiveTokenUrl = "https://images.example/wallet-img/v1-8/receivetoken.png"
    val receiveAndBuyTokenUrl = "https://images.example/wallet-img/v1-8/receiveandbuytoken.png"
    val pathPaymentSendUrl = "https://images.example/wallet-img/v1-8/path_payment_send.png"
    val pathPaymentReceiveUrl = "https://images.example/wallet-img/v1-8/path_payment_receive.png"
    val directDebitUrl = "https://images.example/wallet-img/v1-8/direct-debit.png"
    val qrUrl = "https://images.example/wallet-img/v1-8/qr.png"

    @JvmStatic
    var currentDialog: Dialog? = null

    fun showImageDialog(url: String, activity: Activity) {
        val builder = AlertDialog.Builder(activity)
        val inflater = activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater

        val dialogView: View = inflater.inflate(R.layout.dialog_full_screen, null)
        builder.setView(dialogView)

        // An empty URL returns without building or showing anything, and the close button gets no
        // listener.
        if (url.isNotEmpty()) {
            val imageView: RoundedImageView = dialogView.findViewById(ViewIds.dialogImage)
            // The dialog is shown only from onSuccess, so a failed load shows no dialog at all,
            // because onError does nothing.
            Picasso.with(activity).load(url).into(imageView, object : Callback {
                override fun onSuccess() {
                    try {
                        // Showing is posted to the UI thread, and any exception thrown while
                        // posting is swallowed by the surrounding catch.
                        activity.runOnUiThread {
                            builder.create()
                            val dialog = builder.show()
                            currentDialog = dialog
                            // The identity check stops an older dialog's dismissal from clearing a
                            // newer dialog that has already replaced it in currentDialog.
                            dialog.setOnDismissListener { if (currentDialog === dialog) currentDialog = null }
                            currentDialog?.window?.setBackgroundDrawable(ColorDrawable(0))
                        }
                    } catch (_: Exception) {}
                }

                override fun onError() {}
            })

            // The close button acts on currentDialog when clicked, not on a captured dialog, so
            // before the image loads the click does nothing.
            val cancelImageView: ImageView = dialogView.findViewById(ViewIds.dialogClose)
            cancelImageView.setOnClickListener { view: View ->
                currentDialog?.dismiss()
            }
        }
    }

}
