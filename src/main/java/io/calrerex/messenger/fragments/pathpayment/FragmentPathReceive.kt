/*
 * Builds and sends a path payment to one fixed destination address, letting the user choose a
 * sending asset, a receiving asset and both amounts. onAttach keeps the host as the launch
 * listener. onCreateView inflates the layout and calls setup, which loads the sending tokens, the
 * federation id and the button listener. Choosing a sending token loads the receiving tokens and
 * then applies the launching intent's extras; choosing a receiving token checks the destination's
 * trustline. The send button follows one of two routes: getPath → getAccount → createTransaction,
 * which signs locally and submits, or getSequenceNumberandPath → createTxAndSendForSign, which
 * hands the unsigned transaction to WaitingDialogHelper. Both routes read the shared asset codes,
 * issuers and pathList as they are when their callbacks run, and on success record the send
 * history and relaunch the wallet.
 */
package io.calrerex.messenger.fragments.pathpayment

import org.json.JSONObject
import org.json.JSONException
import org.json.JSONArray
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Typeface
import android.os.Bundle
import android.os.Handler
import android.text.InputFilter
import android.text.InputType
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.Spinner
import android.widget.TextView
import androidx.fragment.app.Fragment
import encoding.Base64Utils.decodeBase64
import app.ui.AccountKeys
import listeners.LaunchWalletListener
import hb.SubmitTransactionListener
import io.calrerex.messenger.R
import io.calrerex.messenger.WalletApplication
import io.calrerex.messenger.activities.WalletManagerActivity
import io.calrerex.messenger.helpers.AssetRegistry
import io.calrerex.messenger.helpers.DebugLog
import io.calrerex.messenger.helpers.DecimalDigitsInputFilter
import io.calrerex.messenger.helpers.AppUtils
import io.calrerex.messenger.helpers.AppUtils.ca
import io.calrerex.messenger.helpers.WaitingDialogHelper
import io.calrerex.messenger.models.GetFederationRequest.FederationTypeIdData
import io.calrerex.messenger.models.SharedPreferencesHandler
import io.calrerex.messenger.models.SupportedAsset
import io.calrerex.messenger.models.pathpayment.GetPathCallback
import io.calrerex.messenger.models.pathpayment.GetPathData
import io.calrerex.messenger.models.pathpayment.GetPathPaymentReceivingData
import io.calrerex.messenger.models.pathpayment.GetPathPaymentSendingData
import io.calrerex.messenger.models.pathpayment.PathPReceivingTokenCallback
import io.calrerex.messenger.models.pathpayment.PathPSendingTokenCallback
import io.calrerex.messenger.views.MyEditText
import io.calrerex.messenger.views.ToastUtils
import java.math.BigDecimal
import java.math.RoundingMode
import java.util.ArrayList
import org.calrerex.sdk.Asset
import org.calrerex.sdk.AssetTypeNative
import org.calrerex.sdk.KeyPair
import org.calrerex.sdk.PathPaymentStrictReceiveOperation
import org.calrerex.sdk.Transaction
import org.calrerex.sdk.TransactionCallback
import org.calrerex.sdk.responses.AccountResponse
import app.network.HorizonClient
import app.network.WalletApiClient
import callbacks.AccountCallback
import callbacks.FederationCallback
import app.resources4.ViewIds

/**
 * Every view access goes through fragmentView, so any method or callback that touches the UI needs
 * onCreateView to have run. The host activity must implement LaunchWalletListener.
 */
class FragmentPathReceive : Fragment() {

    companion object {

        /**
         * Request code for the PIN screen. onActivityResult matches it and resumes the send only
         * on RESULT_OK.
         */
        private const val REQUEST_PIN = 0

        /**
         * Stores the destination under the "address" key, which setup reads back; the two keys
         * must stay equal.
         */
        fun newInstance(address: String): FragmentPathReceive {
            return FragmentPathReceive().apply { arguments = Bundle().apply { putString("address", address) } }
        }
    }

    /**
     * This fragment's destination. newInstance puts it in the fragment's arguments, and setup reads
     * it back from them before its !!, so a fragment that the system restores in a new process has
     * its address.
     */
    private var address: String? = null
    /**
     * Assigned in onCreateView before setup runs. Network callbacks that arrive later still reach
     * the views through this reference.
     */
    lateinit var fragmentView: View
    /**
     * Set in onAttach by casting the host, so a host that does not implement the interface fails
     * there with a ClassCastException. It is invoked 1000 ms after a successful send on either
     * route.
     */
    lateinit var onLaunchWalletListener: LaunchWalletListener
    @JvmField
    var baseAssetCode: String? = null
    @JvmField
    var baseAssetIssuer: String? = null
    @JvmField
    var counterAssetCode: String? = null
    @JvmField
    var counterAssetIssuer: String? = null
    /**
     * The sending asset's irr value as a Long, or 0 if the registry has no entry or no irr.
     * manageSumPrice multiplies the typed send amount by it.
     */
    private var unitPrice = 0L
    /**
     * Holds the decoded MEMO extra that checkIsQrCode shows in the locked memo field.
     */
    private var memo: String = ""
    /**
     * The ASSET_CODE_SEND extra. checkIsQrCode forces the sending spinner to this code.
     */
    private var code_send: String = ""
    private var code_receive: String = ""
    /**
     * The raw AMOUNT_TOKEN extra as a string, before any parsing.
     */
    private var amountQR: String = ""
    private var amount: String = ""
    private var issuer: String = ""
    /**
     * The full server list of sending tokens. Spinner positions index sendtokenDataList, which can
     * be shorter, so a position must never be used to index this list.
     */
    private var sendtokenList: ArrayList<GetPathPaymentSendingData> = ArrayList()
    /**
     * The full receiving list. Issuers are looked up here by code, so lookups still work after
     * setIrrForReceive filters only receivetokenDataList.
     */
    private var receivetokenList: ArrayList<GetPathPaymentReceivingData> = ArrayList()
    /**
     * The codes the sending spinner shows. Its adapter wraps this list, so position n in the
     * spinner is element n here.
     */
    private var sendtokenDataList: ArrayList<String> = ArrayList()
    /**
     * The codes the receiving spinner shows. setIrrForReceive may narrow it in place to codes
     * ending in "IRR".
     */
    private var receivetokenDataList: ArrayList<String> = ArrayList()
    @JvmField
    val pathList = ArrayList<Asset>()
    /**
     * Holds the sendHistory JSON text that insertAndUpdateHistory and isExistAddress read and
     * write.
     */
    private var memory: SharedPreferencesHandler = SharedPreferencesHandler(null)
    var addressForHistory = ""
    var calrerexIdForHistory = ""

    /**
     * For "PMN" this shows "allowed" at once and hides the limit row, with no network call. For
     * any other code it fetches the destination account and shows either the remaining room on a
     * trustline with that code, or a red "not allowed" with limit "0". If the call is not invoked
     * or the fragment has detached, the status shown earlier stays.
     */
    private fun checkDestinationTrust(address: String, assetCode: String) {
        if (assetCode == "PMN") {
            fragmentView.findViewById<TextView>(ViewIds.trustStatusText)
                .setText(getString(R.string.allowed_to_receive))
            fragmentView.findViewById<TextView>(ViewIds.trustStatusText).setTextColor(
                resources
                    .getColor(R.color.green)
            )
            fragmentView.findViewById<View>(ViewIds.trustDivider)
                .visibility = View.GONE
            fragmentView.findViewById<LinearLayout>(ViewIds.trustLimitLayout)
                .visibility = View.GONE
            fragmentView.findViewById<LinearLayout>(ViewIds.trustStatusLayout)
                .visibility = View.VISIBLE
        } else {
            WalletApiClient.getInstance(context).getAccountInfo(
                address,
                object : AccountCallback {
                    override fun onResult(
                        response: AccountResponse?,
                        invoked: Boolean,
                        error: String,
                        serverCode: Int
                    ) {
                        // Declared outside the runnable and set inside it. They are read only
                        // after the balances loop, so both hold the loop's result.
                        var hasTrust = false
                        var balance = 0.0
                        if (invoked && context != null) {
                            requireActivity().runOnUiThread(Runnable {
                                if (response != null && response.balances != null) {
                                    for (asset in response.balances) {
                                        // Only the asset code is compared, not the issuer. If
                                        // several balances share the code, the last match decides
                                        // the value. Example: limit 1000 and balance 250.5 give
                                        // 749.5.
                                        if (asset.assetCode.isPresent && asset.assetCode.get() == assetCode) {
                                            // remaining amount the destination can still receive on this trustline
                                            balance = asset.limit.toDouble() - asset.balance.toDouble()
                                            hasTrust = true
                                        }
                                    }
                                }
                                if (hasTrust) {
                                    fragmentView.findViewById<TextView>(ViewIds.trustStatusText)
                                        .setText(getString(R.string.allowed_to_receive))
                                    // Dividing by 1 at scale 7 with HALF_DOWN fixes the output at
                                    // seven decimals. For example, 749.5 is shown as
                                    // "749.5000000".
                                    fragmentView.findViewById<TextView>(ViewIds.trustLimitText)
                                        .setText(
                                            BigDecimal(balance).divide(
                                                BigDecimal(1),
                                                7,
                                                RoundingMode.HALF_DOWN
                                            )
                                                .toPlainString() ?: ""
                                        )
                                    fragmentView.findViewById<TextView>(ViewIds.trustStatusText).setTextColor(
                                        resources
                                            .getColor(R.color.green)
                                    )
                                    fragmentView.findViewById<View>(ViewIds.trustDivider)
                                        .visibility = View.VISIBLE
                                    fragmentView.findViewById<LinearLayout>(ViewIds.trustLimitLayout)
                                        .visibility = View.VISIBLE
                                    fragmentView.findViewById<LinearLayout>(ViewIds.trustStatusLayout)
                                        .visibility = View.VISIBLE
                                } else {
                                    fragmentView.findViewById<TextView>(ViewIds.trustStatusText)
                                        .setText(getString(R.string.not_allowed_to_receive))
                                    fragmentView.findViewById<TextView>(ViewIds.trustStatusText).setTextColor(
                                        resources
                                            .getColor(R.color.red)
                                    )
                                    fragmentView.findViewById<TextView>(ViewIds.trustLimitText)
                                        .setText("0")
                                    fragmentView.findViewById<View>(ViewIds.trustDivider)
                                        .visibility = View.VISIBLE
                                    fragmentView.findViewById<LinearLayout>(ViewIds.trustLimitLayout)
                                        .visibility = View.VISIBLE
                                    fragmentView.findViewById<LinearLayout>(ViewIds.trustStatusLayout)
                                        .visibility = View.VISIBLE
                                }
                            })

                        }
                    }

                })
        }
    }

    // applies the values handed over in the launching intent (memo, sending asset, amount)
    private fun checkIsQrCode() {
        // The memo arrives Base64-encoded. It is decoded, shown, and the field is locked so the
        // user cannot change it.
        if (activity != null && activity!!.intent != null && activity!!.intent.hasExtra("MEMO")) {
            val memo = activity!!.intent.extras?.getString("MEMO")!!
            this.memo = decodeData(memo)

            fragmentView.findViewById<EditText>(ViewIds.memoEditText).setText(this.memo)
            fragmentView.findViewById<EditText>(ViewIds.memoEditText).isEnabled = false

        }
        // Locks the sending spinner on the given code. If that code is not in the spinner, the
        // screen backs out. Otherwise the receiving list is narrowed to codes ending in "IRR".
        if (activity != null && activity!!.intent != null && activity!!.intent.hasExtra("ASSET_CODE_SEND")) {
            this.code_send = activity!!.intent.extras?.getString("ASSET_CODE_SEND")!!
            fragmentView.findViewById<Spinner>(ViewIds.sendTokenSpinner).isEnabled = false
            // Relies on the sending adapter, which getSendingToken installed before the receiving
            // tokens, and so before this method, could run.
            if (!selectThisToken_send(code_send)) {
                activity?.onBackPressed()
            }
            setIrrForReceive()
        }
        // Runs last, after the sending code has been forced and the receiving list narrowed.
        if (activity != null && activity!!.intent != null && activity!!.intent.hasExtra("AMOUNT_TOKEN")) {
            this.amountQR = activity!!.intent.extras?.getString("AMOUNT_TOKEN")!!
            if (amountQR.isNotEmpty() || amountQR == "0") {
                if (amountQR.toDouble() > 0.0) {
                    this.amount = amountQR
                    fragmentView.findViewById<MyEditText>(ViewIds.destAmountEditText).isEnabled = false
                    // Waits 1000 ms and then reads counterAssetCode as it is at that moment, not
                    // as it is when the extras are handled.
                    Handler().postDelayed({
                        if (counterAssetCode.isNullOrEmpty() || !counterAssetCode!!.endsWith("IRR")) {
                            fragmentView.findViewById<MyEditText>(ViewIds.destAmountEditText).setText(amountQR)

                        } else {
                            // IRR-based destination assets get the amount divided by the asset's IRR rate
                            val counter_token: SupportedAsset? = AssetRegistry.getInstance()
                                .supportedAssets.get(
                                counterAssetCode
                            )
                            // Example: amountQR "500000" with an irr of 50000 puts 10.0 in the
                            // destination field. A missing registry entry or irr fails at the !!.
                            val counter_amount = amountQR.toDouble() / counter_token?.irr?.toDouble()!!
                            fragmentView.findViewById<MyEditText>(ViewIds.destAmountEditText)
                                .setText(counter_amount.toString())
                        }
                    }, 1000)
                }
                // Focus moves to the send amount field whether or not the amount was positive.
                fragmentView.findViewById<MyEditText>(ViewIds.sendAmountEditText).requestFocus()
            }
        }
    }

    /**
     * Local-signing route. Builds one PathPaymentStrictReceiveOperation from the sending asset and
     * amount, the destination, and the destination asset and amount, then signs and submits it.
     * getAccount calls it only after checking that the fragment is still attached.
     */
    private fun createTransaction(
        sourceAccount: AccountResponse, sendAsset: Asset,
        sendAmount: String, destinationAccountId: String,
        destAsset: Asset, destMinAmount: String, path: Array<Asset>
    ) {
        var operation: PathPaymentStrictReceiveOperation? = null
        // Tests the field pathList rather than the path argument. getAccount passes
        // pathList.toTypedArray(), so the two agree, and an empty list means no setPath call.
        if (pathList.isEmpty()) {
            operation =
                PathPaymentStrictReceiveOperation.Builder(
                    sendAsset,
                    sendAmount,
                    destinationAccountId,
                    destAsset,
                    destMinAmount
                )
                    .build()
        } else {
            operation =
                PathPaymentStrictReceiveOperation.Builder(
                    sendAsset, sendAmount,
                    destinationAccountId,
                    destAsset, destMinAmount
                )
                    .setPath(path)
                    .build()
        }

        // The base fee and timeout are fixed here and are the same as in createTxAndSendForSign.
        // Changing one without the other makes the two routes build different transactions.
        val transaction =
            Transaction.Builder(
                sourceAccount,
                HorizonClient.networkOf(SharedPreferencesHandler(null))
            )
                .setBaseFee(50000)
                .setTimeout(10800L)
                .addOperation(operation)
                .build()

        // Signs with the seed that AccountKeys decrypts. context!! holds because getAccount
        // checked context just before calling.
        transaction.sign(
            KeyPair.fromSecretSeed(
                AccountKeys.getDecryptedSeed(
                    context!!
                )
            )
        )
        // On success: hide the progress bar, show a toast, record history, and launch the wallet a
        // second later. On failure: hide the bar, ignoring any error from a view that is gone.
        // Result messages go to the TransactionCallback.
        HorizonClient.newSubmitTransactionTask(
            object : SubmitTransactionListener {
                override fun onSuccess() {
                    if (context != null) {
                        requireActivity().runOnUiThread {
                            fragmentView.findViewById<ProgressBar>(ViewIds.progressBar).visibility = View.GONE
                            ToastUtils.showSuccess(
                                context,
                                context?.resources?.getString(R.string.send_success_message)
                            )
                            Handler().postDelayed({
                                onLaunchWalletListener.onLaunchWallet()
                            },1000)
                            // Records the address and id captured by getCalrerexId; both stay ""
                            // unless the federation lookup returned a non-empty id.
                            insertAndUpdateHistory(addressForHistory, calrerexIdForHistory)
                        }
                    }
                }

                override fun onFailure() {
                    activity?.runOnUiThread {
                        if (activity != null) {
                            try {
                                fragmentView.findViewById<ProgressBar>(ViewIds.progressBar).visibility = View.GONE
                            } catch (e: Exception) {
                            }
                        }
                    }
                }
            },
            TransactionCallback { codes, s ->
                activity?.runOnUiThread {
                    if (activity != null) {
                        // A null, empty or literal "empty" message shows nothing, and in that case
                        // this callback leaves the progress bar as it is.
                        if (!s.isNullOrEmpty() && s != "empty") {
                            fragmentView.findViewById<ProgressBar>(ViewIds.progressBar).visibility = View.GONE
                            ToastUtils.showWithIcon(context, s, R.drawable.info_white)
                        }
                    }
                }
            },
            SharedPreferencesHandler(null),
            transaction
        ).execute()

    }

    // the transaction is handed to WaitingDialogHelper, which signs and submits it
    fun createTxAndSendForSign(
        sourceAccount: AccountResponse, sendAsset: Asset,
        sendAmount: String, destAsset: Asset,
        destMinAmount: String, path: Array<Asset>?, destinationAccountId: String
    ) {
        // Chooses on the path argument, so both null and empty skip setPath.
        // getSequenceNumberandPath always passes a non-null array.
        var operation: PathPaymentStrictReceiveOperation? = null
        if (path.isNullOrEmpty()) {
            operation =
                PathPaymentStrictReceiveOperation.Builder(
                    sendAsset,
                    sendAmount,
                    destinationAccountId,
                    destAsset,
                    destMinAmount
                )
                    .build()
        } else {
            operation =
                PathPaymentStrictReceiveOperation.Builder(
                    sendAsset, sendAmount,
                    destinationAccountId,
                    destAsset, destMinAmount
                )
                    .setPath(path)
                    .build()
        }

        val transaction =
            Transaction.Builder(
                sourceAccount,
                HorizonClient.networkOf(SharedPreferencesHandler(null))
            )
                .setBaseFee(50000)
                .setTimeout(10800L)
                .addOperation(operation)
                .build()

        // Nothing is signed here; the transaction goes to WaitingDialogHelper unsigned. activity!!
        // requires the fragment to still be attached when the path callback arrives.
        WaitingDialogHelper.show(
            WaitingDialogHelper.getSendAltType(),
            activity!!,
            transaction,
            object : SubmitTransactionListener {
                // Same success steps as the local route, except that the waiting dialog is
                // dismissed in place of hiding the progress bar.
                override fun onSuccess() {
                    if (context != null) {
                        requireActivity().runOnUiThread {
                            WaitingDialogHelper.dismiss()
                            ToastUtils.showSuccess(
                                context,
                                context?.resources?.getString(R.string.send_success_message)
                            )
                            Handler().postDelayed({
                                onLaunchWalletListener.onLaunchWallet()
                            },1000)
                            insertAndUpdateHistory(addressForHistory, calrerexIdForHistory)
                        }
                    }
                }

                override fun onFailure() {
                    activity?.runOnUiThread {
                        if (activity != null) {
                            try {
                                WaitingDialogHelper.dismiss()
                            } catch (e: Exception) {
                            }
                        }
                    }
                }
            },
            TransactionCallback { codes, s ->
                activity?.runOnUiThread {
                    if (activity != null) {
                        // Only non-empty messages other than the literal "empty" are shown. The
                        // dialog is not dismissed here.
                        if (!s.isNullOrEmpty() && s != "empty") {
                            ToastUtils.showWithIcon(context, s, R.drawable.info_white)
                        }
                    }
                }
            })

    }

    /**
     * Decodes the Base64 bytes and reads the result as UTF-8 text, which Kotlin's
     * String(ByteArray) uses by default.
     */
    private fun decodeData(memo: String): String {
        return String(decodeBase64(memo.toByteArray()))
    }

    /**
     * Second step of the local route. It fetches the source account for ca() and builds the
     * transaction from the asset fields and pathList as they stand when the reply arrives.
     */
    private fun getAccount(sendAmount: String, destMinAmount: String) {
        WalletApiClient.getInstance(context).getAccountInfo(
            ca(),
            object : AccountCallback {
                override fun onResult(
                    response: AccountResponse?,
                    invoked: Boolean,
                    error: String,
                    serverCode: Int
                ) {
                    // A null response with invoked true fails at response!!. An answer that lands
                    // after the fragment detached sends nothing. The destination is this
                    // fragment's address, which setup reads from the arguments.
                    if (invoked && context != null) {
                        createTransaction(
                            response!!,
                            getAsset(baseAssetCode!!, baseAssetIssuer),
                            sendAmount,
                            address!!,
                            getAsset(counterAssetCode!!, counterAssetIssuer),
                            destMinAmount, pathList.toTypedArray()
                        )
                    } else {
                        // If the lookup was not invoked, this hides the progress bar and shows the
                        // server's error text, provided the fragment is still attached.
                        if (context != null) {
                            requireActivity().runOnUiThread {
                                fragmentView.findViewById<ProgressBar>(ViewIds.progressBar).visibility = View.GONE
                                ToastUtils.showError(context, error)
                            }
                        }
                    }
                }
            })
    }

    /**
     * Maps "PMN" to the native asset and ignores the issuer in that case. Any other code becomes a
     * non-native asset with the given issuer. Example: getAsset("PMN", anything) returns
     * AssetTypeNative.
     */
    fun getAsset(code: String, issuer: String?): Asset {
        return if (code == "PMN") AssetTypeNative()
        else Asset.createNonNativeAsset(code, issuer)

    }

    /**
     * Returns the spendable balance as a string. The sending spinner parses it with BigDecimal,
     * which throws on text that is not numeric.
     */
    private fun getAvailableBalance(code: String): String {
        return if (code == "PMN") AccountKeys.getSpendableNativeBalance()
        else AccountKeys.getSpendableBalance(code)
    }

    /**
     * Looks up the federation name for the destination. An empty result turns the label red and
     * shows "not configured". A non-empty result is shown with a fixed domain suffix and saved for
     * the history entry. An unsuccessful lookup leaves the label unchanged.
     */
    private fun getCalrerexId(address: String) {
        WalletApiClient.getInstance(context).checkStellarId(
            address,
            object : FederationCallback {
                override fun onResult(
                    success: Boolean,
                    federationTypeIdData: FederationTypeIdData?,
                    error: String?,
                    serverCode: Int
                ) {
                    if (success) {
                        try {
                            if (federationTypeIdData?.calrerex_address.isNullOrEmpty()) {
                                fragmentView.findViewById<TextView>(ViewIds.calrerexIdText).setTextColor(
                                    resources
                                        .getColor(R.color.red)
                                )
                                fragmentView.findViewById<TextView>(ViewIds.calrerexIdText)
                                    .setText(getString(R.string.not_configured))
                            } else {
                                fragmentView.findViewById<TextView>(ViewIds.calrerexIdText).setTextColor(
                                    resources
                                        .getColor(R.color.textColor)
                                )
                                fragmentView.findViewById<TextView>(ViewIds.calrerexIdText)
                                    .setText("${federationTypeIdData?.calrerex_address}*wallet.example")
                                // These two fields are set only here. A send made before this
                                // reply arrives records empty strings.
                                calrerexIdForHistory = "${federationTypeIdData?.calrerex_address}"
                                addressForHistory = "${address}"
                            }
                        } catch (e: JSONException) {
                            e.printStackTrace()
                        }
                    }
                }


            })
    }

    /**
     * First step of the local route. It fetches the path between the two asset codes, rebuilds
     * pathList, and then continues in getAccount. If the lookup fails, it hides the progress bar
     * and shows the error.
     */
    private fun getPath(baseAssetCode: String, counterAssetCode: String, sendAmount: String, destMinAmount: String) {
        WalletApiClient.getInstance(context).getPaymentPath(
            object : GetPathCallback {
                override fun pathCallback(success: Boolean, list: List<GetPathData>?, error: String?) {
                    if (success) {
                        pathList.clear()
                        list?.forEach {
                            if (it.code.equals("PMN")) {
                                pathList.add(AssetTypeNative())
                            } else {
                                // The issuer is dereferenced with !!, so a non-"PMN" path entry
                                // without an issuer throws here. getSequenceNumberandPath passes
                                // the issuer through unchanged.
                                pathList.add(getAsset(it.code!!, it.issuer!!))
                            }
                        }
                        getAccount(sendAmount, destMinAmount)
                    } else {
                        fragmentView.findViewById<ProgressBar>(ViewIds.progressBar).visibility = View.GONE
                        ToastUtils.showError(context, error)
                    }
                }
            },
            baseAssetCode,
            counterAssetCode
        )
    }

    /**
     * Loads the codes that can be received when sending assetCode and installs them in the
     * receiving spinner. It then calls checkIsQrCode, so the intent's extras are applied only
     * after both spinners have adapters.
     */
    private fun getReceivingToken(assetCode: String) {
        WalletApiClient.getInstance(context)
            .getPathPaymentReceivingToken(object : PathPReceivingTokenCallback {
                override fun receivingTokenCallback(
                    success: Boolean,
                    list: List<GetPathPaymentReceivingData>?,
                    error: String?
                ) {
                    if (success) {

                        receivetokenList.clear()
                        receivetokenDataList.clear()

                        // A successful reply must carry a list and every entry needs a code, or
                        // the !! throws.
                        receivetokenList.addAll(list!!)
                        for (pair in receivetokenList) {
                            receivetokenDataList.add(pair.code!!)
                        }

                        // ArrayAdapter keeps a reference to receivetokenDataList rather than a
                        // copy, so the spinner and the listener's position lookup share one list.
                        var spinnerArrayAdapter = TypefaceArrayAdapter(
                            context!!, android.R.layout.simple_spinner_item,
                            receivetokenDataList
                        )
                        spinnerArrayAdapter.setDropDownViewResource(
                            android.R.layout
                                .simple_spinner_dropdown_item
                        )
                        fragmentView.findViewById<Spinner>(ViewIds.receiveTokenSpinner).adapter = spinnerArrayAdapter
                        checkIsQrCode()
                    } else {
                        ToastUtils.showError(context, error)

                    }
                }

            }, assetCode)
    }

    /**
     * Loads the sending tokens. "PMN" is always kept; any other code is kept only if AssetRegistry
     * knows it. The method then preselects the session's current asset and attaches the spinner
     * listeners, which start the chain to the receiving tokens.
     */
    private fun getSendingToken() {
        WalletApiClient.getInstance(context)
            .getPathPaymentSendingToken(object : PathPSendingTokenCallback {
                override fun sendingTokenCallback(
                    success: Boolean,
                    list: List<GetPathPaymentSendingData>?,
                    error: String?
                ) {

                    if (success) {
                        sendtokenList.clear()
                        sendtokenDataList.clear()

                        sendtokenList.addAll(list!!)


                        // This filtering is why sendtokenDataList can be shorter than
                        // sendtokenList, and why their positions differ.
                        sendtokenList.forEach {
                            if (it.code.equals("PMN")) {
                                sendtokenDataList.add(it.code!!)
                            } else {
                                if (AssetRegistry.getInstance().hasAsset(it.code!!))
                                    sendtokenDataList.add(it.code!!)
                            }
                        }

                        var spinnerArrayAdapter = TypefaceArrayAdapter(
                            context!!, android.R.layout.simple_spinner_item,
                            sendtokenDataList
                        )
                        spinnerArrayAdapter.setDropDownViewResource(
                            android.R.layout
                                .simple_spinner_dropdown_item
                        )
                        fragmentView.findViewById<Spinner>(ViewIds.sendTokenSpinner).adapter = spinnerArrayAdapter

                        // select saved asset as sending
                        val defaultBaseAssetCode =
                            if (WalletApplication.getUserSession().currAssetCode == "native") {
                                "PMN"
                            } else {
                                WalletApplication.getUserSession().currAssetCode
                            }
                        // If several entries match, the last one is selected. If none match, the
                        // spinner keeps its first item.
                        sendtokenDataList.forEachIndexed { index, s ->
                            if (s == defaultBaseAssetCode) fragmentView.findViewById<Spinner>(ViewIds.sendTokenSpinner)
                                .setSelection(index)
                        }
                        // The listeners are attached only after the adapter and the selection are
                        // in place. The receiving spinner's listener is set here too, before its
                        // adapter exists.
                        spinnerOnItemClick()

                    } else {
                        ToastUtils.showError(context, error)

                    }

                }
            })
    }

    /**
     * External-signing route. It shows the progress bar, fetches the source account for ca(), then
     * fetches the path and hands everything to createTxAndSendForSign. The progress bar is hidden
     * as soon as the account arrives, before the path reply.
     */
    private fun getSequenceNumberandPath(sendAmount: String, destMinAmount: String) {

        fragmentView.findViewById<ProgressBar>(ViewIds.progressBar).visibility = View.VISIBLE
        WalletApiClient.getInstance(context).getAccountInfo(
            ca(),
            object : AccountCallback {
                override fun onResult(
                    response: AccountResponse?,
                    invoked: Boolean,
                    error: String,
                    serverCode: Int
                ) {
                    if (invoked) {
                        activity?.runOnUiThread(Runnable {
                            if (context != null) {
                                fragmentView.findViewById<ProgressBar>(ViewIds.progressBar).visibility = View.GONE
                                WalletApiClient.getInstance(context).getPaymentPath(
                                    object : GetPathCallback {
                                        override fun pathCallback(
                                            success: Boolean,
                                            list: List<GetPathData>?,
                                            pathError: String?
                                        ) {
                                            if (success) {
                                                activity?.runOnUiThread {
                                                    if (context != null) {
                                                        pathList.clear()
                                                        list?.forEach {
                                                            // getAsset maps "PMN" to the native asset and passes
                                                            // a possibly null issuer through unchanged.
                                                            pathList.add(getAsset(it.code!!, it.issuer))
                                                        }
                                                        fragmentView.findViewById<ProgressBar>(ViewIds.progressBar).visibility = View.GONE

                                                        createTxAndSendForSign(
                                                            response!!,
                                                            getAsset(baseAssetCode!!, baseAssetIssuer),
                                                            sendAmount,
                                                            getAsset(counterAssetCode!!, counterAssetIssuer), destMinAmount,
                                                            pathList.toTypedArray(), address ?: ""
                                                        )
                                                    }
                                                }
                                            } else {
                                                activity?.runOnUiThread {
                                                    if (context != null) {
                                                        fragmentView.findViewById<ProgressBar>(ViewIds.progressBar).visibility = View.GONE
                                                        ToastUtils.showError(context, pathError)
                                                    }
                                                }
                                            }
                                        }
                                    },
                                    baseAssetCode,
                                    counterAssetCode
                                )
                            }
                        })
                    } else {
                        // Captures context once so the toast gets the same non-null value that was
                        // checked. This branch shows the fixed server_error text, not the returned
                        // error.
                        val currentContext = context
                        if (currentContext != null) {
                            requireActivity().runOnUiThread {
                                fragmentView.findViewById<ProgressBar>(ViewIds.progressBar).visibility = View.GONE
                                ToastUtils.showError(currentContext, getString(R.string.server_error))
                            }
                        }
                    }
                }


            })
    }

    /**
     * The send button needs both amount fields non-empty; it does not check that they are numeric.
     * The local route runs when ca() has no stored account or external signing is off. Only a
     * stored account with external signing takes the external route.
     */
    private fun listener() {
        fragmentView.findViewById<Button>(ViewIds.sendButton).setOnClickListener {
            if (fragmentView.findViewById<MyEditText>(ViewIds.sendAmountEditText).text == null
                || fragmentView.findViewById<MyEditText>(ViewIds.sendAmountEditText).text.isEmpty()
                || fragmentView.findViewById<MyEditText>(ViewIds.destAmountEditText).text == null
                || fragmentView.findViewById<MyEditText>(ViewIds.destAmountEditText).text.isEmpty()
            ) {
                ToastUtils.showError(context, context?.resources?.getString(R.string.fill_all_fields))
            } else {
                if (!WalletApplication.accountStore().hasStoredAccount(
                        ca()
                    ) || !AppUtils.isExternalSigning()
                ) {

                    fragmentView.findViewById<ProgressBar>(ViewIds.progressBar).visibility = View.VISIBLE
                    // A locked wallet first opens the PIN screen. onActivityResult then continues
                    // with getPath, and the progress bar shown above stays visible until that
                    // route ends.
                    if (WalletApplication.accountStore().isWalletLocked(ca())) {
                        startActivityForResult(
                            WalletManagerActivity.getStartIntent(context!!),
                            REQUEST_PIN
                        )
                    } else
                        getPath(
                            baseAssetCode!!,
                            counterAssetCode!!,
                            fragmentView.findViewById<MyEditText>(ViewIds.sendAmountEditText).text.toString()
                                .trim(),
                            fragmentView.findViewById<MyEditText>(ViewIds.destAmountEditText).text.toString()
                                .trim())

                } else {
                    getSequenceNumberandPath(
                        fragmentView.findViewById<MyEditText>(ViewIds.sendAmountEditText).text.toString()
                            .trim(),
                        fragmentView.findViewById<MyEditText>(ViewIds.destAmountEditText).text.toString()
                            .trim()
                    )
                }
            }
        }
        // Recomputes the total price on every edit of the send amount.
        fragmentView.findViewById<MyEditText>(ViewIds.sendAmountEditText).addMyTextWatcher {
            manageSumPrice(it)
        }
    }

    /**
     * Selects the first receiving item whose text equals asset. Returns false when none matches,
     * including when the adapter is empty.
     */
    private fun selectThisToken_receive(asset: String): Boolean {
        for (i in 0 until fragmentView.findViewById<Spinner>(ViewIds.receiveTokenSpinner).adapter.count) {
            if (fragmentView.findViewById<Spinner>(ViewIds.receiveTokenSpinner).adapter.getItem(i).toString() == asset) {
                fragmentView.findViewById<Spinner>(ViewIds.receiveTokenSpinner).setSelection(i)
                return true
            }
        }
        return false
    }

    /**
     * Same scan over the sending spinner. checkIsQrCode backs out of the screen when this returns
     * false.
     */
    private fun selectThisToken_send(asset: String): Boolean {
        for (i in 0 until fragmentView.findViewById<Spinner>(ViewIds.sendTokenSpinner).adapter.count) {
            if (fragmentView.findViewById<Spinner>(ViewIds.sendTokenSpinner).adapter.getItem(i).toString() == asset) {
                fragmentView.findViewById<Spinner>(ViewIds.sendTokenSpinner).setSelection(i)
                return true
            }
        }
        return false
    }

    /**
     * Keeps only the codes ending in "IRR", for example ["PMN","AIRR","B"] becomes ["AIRR"], and
     * installs a new adapter. receivetokenList is left whole, so issuer lookups still find every
     * code.
     */
    private fun setIrrForReceive() {
        // Collecting the matches first lets the shared list be cleared and refilled without
        // changing it while it is being iterated.
        val temp_list: MutableList<String> = ArrayList()
        for (pair in receivetokenDataList) {
            if (pair.endsWith("IRR")) {
                temp_list.add(pair)
            }
        }
        receivetokenDataList.clear()
        receivetokenDataList.addAll(temp_list)
        temp_list.clear()

        var spinnerArrayAdapter = TypefaceArrayAdapter(
            context!!, android.R.layout.simple_spinner_item,
            receivetokenDataList
        )

        spinnerArrayAdapter.setDropDownViewResource(
            android.R.layout
                .simple_spinner_dropdown_item
        )
        fragmentView.findViewById<Spinner>(ViewIds.receiveTokenSpinner).adapter = spinnerArrayAdapter
    }

    /**
     * The address must be read before getCalrerexId, whose address!! throws if the argument is
     * missing. getSendingToken and getCalrerexId only start requests; their results arrive later.
     */
    private fun setup() {
        address = arguments?.getString("address")
        fragmentView.findViewById<TextView>(ViewIds.addressText).text =
                address
        getSendingToken()
        getCalrerexId(address!!)
        listener()
    }


    /**
     * Installs the listeners for both spinners. Each uses the position to index the matching
     * …DataList, because those lists back the adapters.
     */
    private fun spinnerOnItemClick() {
        fragmentView.findViewById<Spinner>(ViewIds.sendTokenSpinner).onItemSelectedListener = object :
            AdapterView.OnItemSelectedListener {
            override fun onNothingSelected(parent: AdapterView<*>?) {

            }

            override fun onItemSelected(
                parent: AdapterView<*>?, view: View?, position: Int,
                id: Long
            ) {
                baseAssetCode = sendtokenDataList[position]
                // Shows the spendable balance at scale 7 with HALF_DOWN rounding, so "12.5"
                // appears as "12.5000000".
                fragmentView.findViewById<TextView>(ViewIds.availableBalanceText).text =
                        BigDecimal(
                            getAvailableBalance(
                                baseAssetCode!!
                            )
                        ).divide(
                            BigDecimal(1),
                            7,
                            RoundingMode.HALF_DOWN
                        ).toPlainString()
                        ?: ""
                sendtokenList.forEach {
                    if (baseAssetCode.equals(it.code))
                        baseAssetIssuer = it.issuer
                }
                // Every change of sending token reloads the receiving list, which then triggers
                // checkIsQrCode again.
                getReceivingToken(baseAssetCode!!)
                fragmentView.findViewById<TextView>(ViewIds.maxSendTokenText)
                    .text = String.format(
                    getString(R.string.max_send_token),
                    baseAssetCode
                )
                fragmentView.findViewById<MyEditText>(ViewIds.sendAmountEditText).setText("")
                // An asset with 0 decimals gets an integer-only keyboard. Any other asset allows
                // decimals, limited by DecimalDigitsInputFilter to 20 digits and that asset's
                // decimal count.
                if (AssetRegistry.getInstance().getAssetDecimal(baseAssetCode) == 0)
                    fragmentView.findViewById<MyEditText>(ViewIds.sendAmountEditText)
                        .setInputType(InputType.TYPE_CLASS_NUMBER)
                else {
                    fragmentView.findViewById<MyEditText>(ViewIds.sendAmountEditText)
                        .setInputType(
                            InputType.TYPE_NUMBER_FLAG_DECIMAL
                                    or InputType.TYPE_CLASS_NUMBER
                        )
                    fragmentView.findViewById<MyEditText>(ViewIds.sendAmountEditText).filters =
                            arrayOf<InputFilter>(
                                DecimalDigitsInputFilter(20, AssetRegistry.getInstance().getAssetDecimal(baseAssetCode))
                            )
                }

                // Read again on each selection, so the total price always uses the current sending
                // asset.
                unitPrice = AssetRegistry.getInstance()
                    .supportedAssets[baseAssetCode]?.irr?.toLong() ?: 0

                DebugLog.logWithTag("MyError","unitPrice : ${unitPrice}   ${counterAssetCode}")
            }

        }
        fragmentView.findViewById<Spinner>(ViewIds.receiveTokenSpinner).onItemSelectedListener = object :
            AdapterView.OnItemSelectedListener {
            override fun onNothingSelected(parent: AdapterView<*>?) {

            }

            override fun onItemSelected(
                parent: AdapterView<*>?, view: View?, position: Int,
                id: Long
            ) {
                // Setting the code here starts a fresh trust check for the destination on every
                // selection.
                counterAssetCode = receivetokenDataList[position]
                receivetokenList.forEach {
                    if (counterAssetCode.equals(it.code))
                        counterAssetIssuer = it.issuer
                }
                checkDestinationTrust(address!!, counterAssetCode!!)

                fragmentView.findViewById<TextView>(ViewIds.destReceiveAmountText)
                    .text = String.format(
                    getString(R.string.dest_receive_amount),
                    counterAssetCode
                )
                fragmentView.findViewById<MyEditText>(ViewIds.sendAmountEditText).setText("")
                // Uses the receiving asset's decimal count to configure the destination amount
                // field, following the same rule as the sending field.
                if (AssetRegistry.getInstance().getAssetDecimal(counterAssetCode) == 0)
                    fragmentView.findViewById<MyEditText>(ViewIds.destAmountEditText)
                        .setInputType(InputType.TYPE_CLASS_NUMBER)
                else {
                    fragmentView.findViewById<MyEditText>(ViewIds.destAmountEditText)
                        .setInputType(
                            InputType.TYPE_NUMBER_FLAG_DECIMAL
                                    or InputType.TYPE_CLASS_NUMBER
                        )
                    fragmentView.findViewById<MyEditText>(ViewIds.destAmountEditText).filters =
                            arrayOf<InputFilter>(
                                DecimalDigitsInputFilter(
                                    20, AssetRegistry.getInstance().getAssetDecimal(
                                        counterAssetCode
                                    )
                                )
                            )
                }
            }

        }
    }

    /**
     * With a known address, only entries whose "publicKey" equals it get a new "time" and the
     * history is written back. An unknown address adds an entry with publicKey, calrerexId and time,
     * where time is milliseconds since the epoch.
     */
    fun insertAndUpdateHistory(address: String, calrerexId: String) {
        // The stored text must parse as a JSON array; otherwise JSONArray throws JSONException,
        // which this method does not catch.
        if (isExistAddress(address)) {
            val time = System.currentTimeMillis()
            val sendHistoryArray = JSONArray(memory.sendHistory)
            // With an empty array the range 0..-1 is empty, so nothing is updated or written.
            for (i in 0..sendHistoryArray.length()-1) {
                if (sendHistoryArray.getJSONObject(i).getString("publicKey")== address){
                    // put changes the object inside the array itself, so the toString on the next
                    // line includes the new time.
                    sendHistoryArray.getJSONObject(i).put("time",time)
                    memory.sendHistory = sendHistoryArray.toString()
                }
            }

        } else {
            val time = System.currentTimeMillis()
            val sendHistoryArray = JSONArray(memory.sendHistory)
            val sendHistoryObject = JSONObject()
            sendHistoryObject.put("publicKey", address)
            sendHistoryObject.put("calrerexId", calrerexId)
            sendHistoryObject.put("time",time)
            sendHistoryArray.put(sendHistoryObject)
            memory.sendHistory = sendHistoryArray.toString()
        }
    }

    /**
     * Runs contains on the stored history text, which is a substring test. Text that matches
     * anywhere counts, even when no entry's publicKey equals the address; the update branch then
     * changes nothing and no entry is added.
     */
    fun isExistAddress(address: String): Boolean {
        val sendHistoryArray = memory.getSendHistory()
        return sendHistoryArray.contains(address)
    }

    /**
     * Multiplies the typed amount by unitPrice, cuts the result to an Int, and formats it.
     * Example: "2.5" with unitPrice 40000 gives 100000. Empty or non-numeric text throws inside
     * the try, and the total is blanked.
     */
    fun manageSumPrice(text: String) {
        try {
            (view!!.findViewById<TextView>(ViewIds.sumPriceText)).text =
                AppUtils.formatNumber(
                    (text.toDouble() * unitPrice)
                        .toInt().toString()
                )
        } catch (e: Exception) {
            (view!!.findViewById<TextView>(ViewIds.sumPriceText)).text = ""
        }

    }

    /**
     * Only REQUEST_PIN with RESULT_OK continues the send. It reads the amount fields as they are
     * now, after the PIN screen.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        when (requestCode) {
            REQUEST_PIN -> {
                if (resultCode == Activity.RESULT_OK) {
                    getPath(
                        baseAssetCode!!,
                        counterAssetCode!!,
                        fragmentView.findViewById<MyEditText>(ViewIds.sendAmountEditText).text.toString()
                            .trim(),
                        fragmentView.findViewById<MyEditText>(ViewIds.destAmountEditText).text.toString()
                            .trim())
                }
            }

        }
    }

    /**
     * Keeps the host as the listener that is called after a successful send.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        onLaunchWalletListener = context as LaunchWalletListener
    }

    /**
     * fragmentView must be assigned before setup, because setup and every listener it installs
     * read views through it. Each new view repeats setup and its network requests.
     */
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        fragmentView = inflater.inflate(R.layout.fragment_path_receive, container, false)
        setup()
        return fragmentView
    }

    /**
     * Spinner adapter that applies one font from assets, a 16sp text size, a maximum width and
     * padding to both the closed view and the dropdown rows.
     */
    private class TypefaceArrayAdapter(
        context: Context,
        resource: Int,
        items: List<String>
    ) : ArrayAdapter<String>(context, resource, items) {
        /**
         * Loaded once per adapter. A new adapter is built each time a token list is reinstalled,
         * so the font is loaded again each time.
         */
        private val font = Typeface.createFromAsset(
            getContext().assets,
            "fonts/iran_light.ttf"
        )

        override fun getDropDownView(
            position: Int,
            convertView: View?,
            parent: ViewGroup
        ): View {

            // The cast holds because the standard spinner item layouts used here have a TextView
            // as their root.
            val view = super.getDropDownView(
                position,
                convertView, parent
            ) as TextView
            view.setTypeface(font, Typeface.NORMAL)
            view.textSize = 16f
            view.maxWidth =
                context.resources.getDimensionPixelSize(R.dimen._240sdp)
            // setPadding takes raw pixels. The dropdown rows use 15 px top and bottom, the closed
            // view 8 px.
            view.setPadding(12, 15, 12, 15)
            return view
        }

        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            val view = super.getView(position, convertView, parent) as TextView
            view.setTypeface(font, Typeface.NORMAL)
            view.maxWidth =
                context.resources.getDimensionPixelSize(R.dimen._240sdp)
            view.textSize = 16f
            view.setPadding(12, 8, 12, 8)
            return view
        }
    }
}
