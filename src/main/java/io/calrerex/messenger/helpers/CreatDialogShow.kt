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
import io.calrerex.messenger.activities.MnemonicActivity
import io.calrerex.messenger.models.MnemonicType

/**
 * The create-wallet dialog (dialog_create_wallet) for the KYC registration screens: the key-pair
 * guidance, a 12-word or (behind "more options") 24-word recovery phrase, each with or without the
 * extra flag, opening MnemonicActivity as the launch screen's dialog does. showCreateDialogNew
 * passes userPasswordIfEmpty as true, like the launch screen's create button; showCreateDialog
 * passes false.
 */
class CreatDialogShow {

    fun showCreateDialog(activity: Activity) {
        show(activity, false)
    }

    fun showCreateDialogNew(activity: Activity) {
        show(activity, true)
    }

    private fun show(activity: Activity, userPasswordIfEmpty: Boolean) {
        val builder = AlertDialog.Builder(activity)
        val inflater = activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val dialogView = inflater.inflate(R.layout.dialog_create_wallet, null)
        builder.setView(dialogView)
        val alertDialog = builder.show()
        alertDialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        dialogView.findViewById<TextView>(R.id.guidanceText).text = activity.getString(R.string.keyPair_guidance)

        dialogView.findViewById<TextView>(R.id.moreOptionsText).setOnClickListener {
            it.visibility = View.GONE
            dialogView.findViewById<Button>(R.id.extraTopOptionButton).visibility = View.VISIBLE
            dialogView.findViewById<Button>(R.id.bottomOptionButton).visibility = View.VISIBLE
            dialogView.findViewById<Button>(R.id.extraBottomOptionButton).visibility = View.VISIBLE
        }

        val choices = mapOf(
            R.id.topOptionButton to Pair(MnemonicType.WORD_12, false),
            R.id.bottomOptionButton to Pair(MnemonicType.WORD_24, false),
            R.id.extraTopOptionButton to Pair(MnemonicType.WORD_12, true),
            R.id.extraBottomOptionButton to Pair(MnemonicType.WORD_24, true)
        )
        for ((buttonId, choice) in choices) {
            dialogView.findViewById<Button>(buttonId).setOnClickListener {
                activity.startActivity(
                    MnemonicActivity.newIntent(activity, choice.first, choice.second, userPasswordIfEmpty)
                )
                alertDialog.dismiss()
            }
        }
    }
}
