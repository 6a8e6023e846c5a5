/*
 * Reads the amount and price fields, checks they are filled, asks for the PIN, and on a confirmed
 * PIN fetches the account, builds one buy or sell offer operation, signs it and submits it.
 * isBuyMode carries the pressed button across the PIN screen, and setWaiting disables both buttons
 * while a request runs. On success the amount field is cleared and a success toast shown; failure
 * only re-enables the buttons.
 */
package io.calrerex.messenger.fragments.tabs

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.TextView
import androidx.fragment.app.Fragment
import app.network.HorizonClient
import app.network.WalletApiClient
import callbacks.AccountCallback
import hb.SubmitTransactionListener
import io.calrerex.messenger.R
import io.calrerex.messenger.activities.WalletManagerActivity
import io.calrerex.messenger.interfaces.MyOrderBook
import io.calrerex.messenger.models.SharedPreferencesHandler
import io.calrerex.messenger.views.ToastUtils
import org.calrerex.sdk.KeyPair
import org.calrerex.sdk.ManageBuyOfferOperation
import org.calrerex.sdk.ManageSellOfferOperation
import org.calrerex.sdk.Transaction
import org.calrerex.sdk.TransactionCallback

/**
 * Places an offer on the trading pair: Buy spends the counter asset for PMN, Sell sells PMN for the
 * counter asset, both at the typed amount and price. The PIN is asked before the offer is signed.
 * The default managerBook gives the constructor without arguments that the system restores it by.
 */
class TradeTabFragment(val managerBook: MyOrderBook? = null) : Fragment() {

    private lateinit var fragmentView: View
    /**
     * Built without a context; passed to HorizonClient to pick the network and to the submit task.
     */
    private val memory = SharedPreferencesHandler(null)
    /**
     * Set by askPin just before the PIN screen opens and read in createOffer after it closes.
     */
    private var isBuyMode = true
    private val requestcode_make_offer = 101

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        fragmentView = inflater.inflate(R.layout.fragment_trade_tab, container, false)
        fragmentView.findViewById<Button>(R.id.btn_trade_tab_buy).setOnClickListener { askPin(true) }
        fragmentView.findViewById<Button>(R.id.btn_trade_tab_sell).setOnClickListener { askPin(false) }
        return fragmentView
    }

    override fun onResume() {
        super.onResume()
        fragmentView.findViewById<TextView>(R.id.tv_trade_tab_pair).text =
            TradingPair.counterCode()?.let { "${TradingPair.BASE}/$it" } ?: ""
    }

    private fun askPin(isBuy: Boolean) {
        // Blank checks only; a non-numeric amount or price passes this check.
        if (TradingPair.counterCode() == null || amount().isEmpty() || price().isEmpty()) {
            ToastUtils.show(context, getString(R.string.empty_fields))
            return
        }
        isBuyMode = isBuy
        startActivityForResult(WalletManagerActivity.createPinIntent(requireContext()), requestcode_make_offer)
    }

    /**
     * Commas are removed, so a grouped entry like 1,250.5 reaches the operation as 1250.5.
     */
    private fun amount() = fragmentView.findViewById<EditText>(R.id.et_trade_tab_amount).text.toString().replace(",", "")

    private fun price() = fragmentView.findViewById<EditText>(R.id.et_trade_tab_price).text.toString().replace(",", "")

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a confirmed PIN places the offer.
        if (resultCode == Activity.RESULT_OK && requestCode == requestcode_make_offer) {
            createOffer()
        }
    }

    private fun createOffer() {
        // Checked again after the PIN screen: with no counter asset, nothing is placed and the
        // spinner never starts.
        val counter = TradingPair.counterCode() ?: return
        val base = TradingPair.asset(TradingPair.BASE)
        val quote = TradingPair.asset(counter)
        setWaiting(true)
        WalletApiClient.getInstance(context).getAccountInfo(TradingPair.accountId(),
            AccountCallback { accountResponse, success, _, _ ->
                activity?.runOnUiThread {
                    if (context == null) return@runOnUiThread
                    if (!success) {
                        setWaiting(false)
                        ToastUtils.show(context, getString(R.string.server_error))
                        return@runOnUiThread
                    }
                    // Buy gives the counter asset and receives BASE, and Sell does the reverse.
                    // Both read amount and price from the fields now, when the account arrives,
                    // not when the button was pressed.
                    val operation = if (isBuyMode)
                        ManageBuyOfferOperation.Builder(quote, base, amount(), price()).build()
                    else
                        ManageSellOfferOperation.Builder(base, quote, amount(), price()).build()
                    // Valid for 60*60*3 = 10800 seconds with a base fee of 50000, the same
                    // settings as the offer delete.
                    val transaction = Transaction.Builder(accountResponse, HorizonClient.networkOf(memory))
                        .setTimeout(60L * 60 * 3)
                        .setBaseFee(50000)
                        .addOperation(operation)
                        .build()
                    // requireContext cannot throw here, as a missing context returned above.
                    transaction.sign(KeyPair.fromSecretSeed(TradingPair.secretSeed(requireContext())))
                    submit(transaction)
                }
            })
    }

    private fun submit(transaction: Transaction) {
        HorizonClient.newSubmitTransactionTask(object : SubmitTransactionListener {
            override fun onSuccess() {
                activity?.runOnUiThread {
                    if (context != null) {
                        setWaiting(false)
                        // Only the amount is cleared; the price stays for the next offer.
                        fragmentView.findViewById<EditText>(R.id.et_trade_tab_amount).setText("")
                        ToastUtils.showSuccess(context, getString(R.string.successful))
                    }
                }
            }

            override fun onFailure() {
                activity?.runOnUiThread {
                    if (context != null) setWaiting(false)
                }
            }
        }, TransactionCallback { _, message ->
            activity?.runOnUiThread {
                if (context != null && !message.isNullOrEmpty() && message != "empty")
                    ToastUtils.showWithIcon(context, message, R.drawable.info_white)
            }
        }, memory, transaction).execute()
    }

    /**
     * Called with true before the account request and with false at each end: the error path,
     * success and failure.
     */
    private fun setWaiting(waiting: Boolean) {
        fragmentView.findViewById<ProgressBar>(R.id.pb_trade_tab).visibility = if (waiting) View.VISIBLE else View.GONE
        // Both buttons are disabled so a second tap cannot start another PIN request while one
        // runs.
        fragmentView.findViewById<Button>(R.id.btn_trade_tab_buy).isEnabled = !waiting
        fragmentView.findViewById<Button>(R.id.btn_trade_tab_sell).isEnabled = !waiting
    }
}
