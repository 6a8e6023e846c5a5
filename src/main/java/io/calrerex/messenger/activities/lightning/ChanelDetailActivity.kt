package io.calrerex.messenger.activities.lightning

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import app.net.RoomEventHandler
import app.network.HorizonClient
import app.network.PaymentChannelMessages
import app.network.WalletApiClient
import app.resources4.ViewIds
import callbacks.AccountCallback
import hb.SubmitTransactionListener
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
 * peer accepted, "5" one settled or closed. Settling sends the peer a merge of the three channel
 * accounts that pays each side its share; closing merges them back to the creator and deletes the channel
 * (ChannelReadyCallback). The messages between the two sides leave through the share sheet and come
 * in as text shared to this screen, each handed by PaymentChannelMessages.dispatchMessage to its step
 * below.
 */
class ChanelDetailActivity : BaseActivity(), RoomEventHandler {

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
        intent.getStringExtra(Intent.EXTRA_TEXT)?.let { PaymentChannelMessages.dispatchMessage(it, this) }
    }

    private fun listeners() {
        findViewById<Button>(R.id.btn_settle_chanel).setOnClickListener {
            findViewById<ProgressBar>(ViewIds.progressBar).visibility = View.VISIBLE
            // A is this account; the settlement message carries T5 signed by this side, for the peer
            // to sign and submit (onDelete).
            WalletApiClient.getInstance(this).getAccountInfo(AppUtils.getPublicKey(), object : AccountCallback {
                override fun onResult(A: AccountResponse?, success: Boolean, message: String?, code: Int) {
                    if (success) {
                        findViewById<ProgressBar>(ViewIds.progressBar).visibility = View.GONE
                        sendMessage(PaymentChannelMessages.createTransactionSettlementMessage(chanel!!, this@ChanelDetailActivity, chanel?.agreement == "1", A))
                    } else {
                        findViewById<ProgressBar>(ViewIds.progressBar).visibility = View.GONE
                        ToastUtils.show(this@ChanelDetailActivity, getString(R.string.server_error))
                    }
                }
            })
        }
        findViewById<Button>(R.id.btn_close_chanel).setOnClickListener { close() }
        // The creator offers a new channel's agreement to the joiner; T4 is sourced from this account.
        findViewById<Button>(R.id.btn_offer_chanel).setOnClickListener {
            WalletApiClient.getInstance(this).getAccountInfo(AppUtils.getPublicKey(), object : AccountCallback {
                override fun onResult(response: AccountResponse?, success: Boolean, message: String?, code: Int) {
                    if (success) sendMessage(PaymentChannelMessages.createAgreementMessage(chanel!!, response!!, this@ChanelDetailActivity))
                    else ToastUtils.show(this@ChanelDetailActivity, getString(R.string.server_error))
                }
            })
        }
        findViewById<Button>(R.id.btn_pay_chanel).setOnClickListener {
            val amount = findViewById<EditText>(R.id.et_amount).text.toString()
            if (amount.isEmpty()) ToastUtils.show(this, getString(R.string.enter_amount))
            else sendMessage(PaymentChannelMessages.createPayment1Message(amount, chanel!!, this))
        }
    }

    /**
     * Merges the three channel accounts back to the creator and deletes the channel.
     */
    private fun close() {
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

    /**
     * Reads the channel with this id from the Room store and shows it.
     */
    fun getDataFromDb(id: String) {
        show(ChanelRepository.getInstance().getChanel(id))
    }

    private fun show(channel: RoomChannelModel?) {
        chanel = channel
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
        findViewById<Button>(R.id.btn_offer_chanel).isEnabled = agreement == "0" && chanel?.isOwner == "1"
        findViewById<Button>(R.id.btn_pay_chanel).isEnabled = agreement == "1"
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

    // The agreement, at the joiner: shown with the choice to accept (stored as the joiner's, sent
    // back signed) or reject it.
    override fun onRetry(roomChannel: RoomChannelModel, message: String) {
        roomChannel.isOwner = "0"
        show(roomChannel)
        AlertDialog.Builder(this).setTitle(roomChannel.name).setMessage(findViewById<TextView>(R.id.tv_chanel_shares).text)
            .setPositiveButton(R.string.accept_chanel) { _, _ ->
                ChanelRepository.getInstance().insertChanel(roomChannel)
                sendMessage(PaymentChannelMessages.createAcceptMessage(roomChannel, message, this))
            }
            .setNegativeButton(R.string.reject_chanel) { _, _ ->
                sendMessage(PaymentChannelMessages.createRejectMessage(roomChannel, message))
            }
            .show()
    }

    // The acceptance, at the creator: T4 signed by both sides opens the channel on the ledger;
    // SendMessageCallback stores it as accepted and answers.
    override fun onLeave(roomChannel: RoomChannelModel, message: String) {
        getDataFromDb(roomChannel.id ?: "")
        val signed = PaymentChannelMessages.signOwnerTransaction(message, this)
        ProgressDialogHelper.getInstance().show(this, getString(R.string.sendData))
        HorizonClient.newSubmitTransactionTask(SendMessageCallback(this, chanel, signed), TransactionResultListener(this), memory, signed).execute()
    }

    // The answer to the acceptance, at the joiner: the channel is open.
    override fun onSync(roomChannel: RoomChannelModel, message: String) {
        getDataFromDb(roomChannel.id ?: "")
        ChanelRepository.getInstance().updateAgreement(chanel!!, "1")
        manageBtn()
    }

    // The rejection, at the creator: the channel is closed.
    override fun onCreate(roomChannel: RoomChannelModel, message: String) {
        getDataFromDb(roomChannel.id ?: "")
        close()
    }

    // Payment 1, at the payee: it signs the new state's transactions.
    override fun onUpdate(roomChannel: RoomChannelModel, message: String) {
        getDataFromDb(roomChannel.id ?: "")
        sendMessage(PaymentChannelMessages.createPayment2Message(chanel!!, message, this))
    }

    // Payment 2, at the payer: it signs its own transaction of the new state.
    override fun onFlush(roomChannel: RoomChannelModel, message: String) {
        getDataFromDb(roomChannel.id ?: "")
        sendMessage(PaymentChannelMessages.createPayment3Message(chanel!!, message, this))
    }

    // Payment 3, at the payee: the new shares stand, and payment 4 tells the payer.
    override fun onEnter(roomChannel: RoomChannelModel, message: String) {
        getDataFromDb(roomChannel.id ?: "")
        storeShares(message)
        sendMessage(PaymentChannelMessages.createPayment4Message(chanel!!, message))
    }

    // Payment 4, at the payer: the new shares stand.
    override fun onRename(roomChannel: RoomChannelModel, message: String) {
        getDataFromDb(roomChannel.id ?: "")
        storeShares(message)
    }

    private fun storeShares(message: String) {
        ChanelRepository.getInstance().updateShares(chanel!!, PaymentChannelMessages.getCreatorShareVolume(message), PaymentChannelMessages.getJoinerShareVolume(message))
        ChanelRepository.getInstance().bumpSequenceNumbers(chanel!!)
        getDataFromDb(chanel?.id ?: "")
    }

    // The agreement check, at the peer: the channel is shown.
    override fun onRead(roomChannel: RoomChannelModel, message: String) {
        getDataFromDb(roomChannel.id ?: "")
    }

    // The settlement, at the peer: T5 signed by both sides pays each its share and merges the
    // channel accounts; the answer says whether it went through.
    override fun onDelete(roomChannel: RoomChannelModel, message: String) {
        getDataFromDb(roomChannel.id ?: "")
        val signed = PaymentChannelMessages.parseTransaction5(message, this)
        ProgressDialogHelper.getInstance().show(this, getString(R.string.sendData))
        HorizonClient.newSubmitTransactionTask(object : SubmitTransactionListener {
            override fun onSuccess() = runOnUiThread {
                ChanelRepository.getInstance().updateAgreement(chanel!!, "5")
                sendMessage(PaymentChannelMessages.createSettlementResponseMessage(chanel!!, "1"))
                manageBtn()
            }

            override fun onFailure() = runOnUiThread {
                sendMessage(PaymentChannelMessages.createSettlementResponseMessage(chanel!!, "0"))
            }
        }, TransactionResultListener(this), memory, signed).execute()
    }

    // The answer to the settlement, at the side that settled.
    override fun onRemove(roomChannel: RoomChannelModel, message: String) {
        getDataFromDb(roomChannel.id ?: "")
        if (PaymentChannelMessages.isOk(message)) {
            ChanelRepository.getInstance().updateAgreement(chanel!!, "5")
            manageBtn()
            ToastUtils.show(this, getString(R.string.receivedTokens))
        } else {
            ToastUtils.show(this, getString(R.string.server_error))
        }
    }
}
