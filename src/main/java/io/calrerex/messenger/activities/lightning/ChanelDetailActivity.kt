package io.calrerex.messenger.activities.lightning

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView
import app.network.HorizonClient
import app.network.PaymentChannelMessages
import app.network.WalletApiClient
import app.resources4.ViewIds
import callbacks.AccountCallback
import io.calrerex.messenger.R
import io.calrerex.messenger.activities.BaseActivity
import io.calrerex.messenger.database.tables.room.ChanelRepository
import io.calrerex.messenger.database.tables.room.RoomChannelModel
import io.calrerex.messenger.helpers.AppUtils
import io.calrerex.messenger.helpers.ProgressDialogHelper
import io.calrerex.messenger.models.SharedPreferencesHandler
import io.calrerex.messenger.views.ToastUtils
import org.calrerex.sdk.responses.AccountResponse

/**
 * One payment channel from the Room store. Agreement "0" is a channel just created, "1" one the
 * peer accepted, "5" one settled or closed. Settling merges the three channel accounts into this
 * account (AccountFetchCallback); closing merges them back to the creator and deletes the channel
 * (ChannelReadyCallback).
 */
class ChanelDetailActivity : BaseActivity() {

    var chanel: RoomChannelModel? = null
    var memory: SharedPreferencesHandler = SharedPreferencesHandler(null)
    private var assetCode: String = ""

    companion object {
        private const val EXTRA_ASSET_CODE = "asset_code"
        private const val EXTRA_CHANEL_ID = "chanel_id"

        fun createIntent(context: Context, assetCode: String, chanelId: String): Intent {
            return Intent(context, ChanelDetailActivity::class.java)
                .putExtra(EXTRA_ASSET_CODE, assetCode)
                .putExtra(EXTRA_CHANEL_ID, chanelId)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_chanel_detail)
        assetCode = intent.getStringExtra(EXTRA_ASSET_CODE) ?: ""
        // An empty id opens the screen with no channel, and both buttons stay disabled.
        val chanelId = intent.getStringExtra(EXTRA_CHANEL_ID) ?: ""
        if (chanelId.isNotEmpty()) {
            getDataFromDb(chanelId)
        } else {
            manageBtn()
        }
        listeners()
    }

    private fun listeners() {
        findViewById<Button>(R.id.btn_settle_chanel).setOnClickListener {
            findViewById<ProgressBar>(ViewIds.progressBar).visibility = View.VISIBLE
            // A is this account; AccountFetchCallback fetches the three channel accounts after it.
            WalletApiClient.getInstance(this).getAccountInfo(AppUtils.getPublicKey(), object : AccountCallback {
                override fun onResult(A: AccountResponse?, success: Boolean, message: String?, code: Int) {
                    if (success) {
                        WalletApiClient.getInstance(this@ChanelDetailActivity)
                            .getAccountInfo(chanel?.gmPub, AccountFetchCallback(this@ChanelDetailActivity, A))
                    } else {
                        findViewById<ProgressBar>(ViewIds.progressBar).visibility = View.GONE
                        ToastUtils.show(this@ChanelDetailActivity, getString(R.string.server_error))
                    }
                }
            })
        }
        findViewById<Button>(R.id.btn_close_chanel).setOnClickListener {
            ProgressDialogHelper.getInstance().show(this, getString(R.string.sendData))
            WalletApiClient.getInstance(this).getAccountInfo(AppUtils.getPublicKey(), object : AccountCallback {
                override fun onResult(response: AccountResponse?, success: Boolean, message: String?, code: Int) {
                    if (success) {
                        val tx = PaymentChannelMessages.createRejectTransaction(response!!, chanel!!, this@ChanelDetailActivity)
                        HorizonClient.newSubmitTransactionTask(
                            ChannelReadyCallback(this@ChanelDetailActivity),
                            TransactionResultListener(this@ChanelDetailActivity),
                            memory,
                            tx
                        ).execute()
                    } else {
                        dismissMyDialog()
                        ToastUtils.show(this@ChanelDetailActivity, getString(R.string.server_error))
                    }
                }
            })
        }
    }

    /**
     * Reads the channel with this id from the Room store and shows it.
     */
    fun getDataFromDb(id: String) {
        chanel = ChanelRepository.getInstance().getChanel(id)
        val shownAsset = chanel?.assetShortCode ?: assetCode
        findViewById<TextView>(R.id.tv_chanel_name).text = chanel?.name
        findViewById<TextView>(R.id.tv_chanel_capacity).text = "${chanel?.capacity} $shownAsset"
        findViewById<TextView>(R.id.tv_chanel_shares).text =
            "${chanel?.creatorShareVolume} / ${chanel?.joinerShareVolume}"
        manageBtn()
    }

    /**
     * Settling needs an accepted channel ("1"); closing is for the creator while the peer has not
     * accepted ("0").
     */
    fun manageBtn() {
        val agreement = chanel?.agreement
        findViewById<Button>(R.id.btn_settle_chanel).isEnabled = agreement == "1"
        findViewById<Button>(R.id.btn_close_chanel).isEnabled = agreement == "0" && chanel?.isOwner == "1"
    }

    fun dismissMyDialog() {
        ProgressDialogHelper.getInstance().dismiss()
    }

    /**
     * Hands a channel message to the peer through whichever app the user picks.
     */
    fun sendMessage(message: String) {
        val send = Intent(Intent.ACTION_SEND)
            .setType("text/plain")
            .putExtra(Intent.EXTRA_TEXT, message)
        startActivity(Intent.createChooser(send, getString(R.string.send)))
    }
}
