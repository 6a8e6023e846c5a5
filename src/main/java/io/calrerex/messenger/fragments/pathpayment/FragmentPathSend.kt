/*
 * Lets the user send one asset and have a fixed destination receive another, through a strict-send
 * path payment. Setup loads the sendable tokens. Choosing one shows its balance and loads the
 * tokens it can become, and choosing one of those checks the destination's trust line for it.
 * Intent extras can preset the memo, the sending token and a minimum amount. On send, a payment
 * path is fetched, and the transaction is either signed here with the stored seed or, when the
 * day's first transaction needs confirmation, handed to WaitingDialogHelper. Both routes read
 * baseAssetCode, counterAssetCode, their issuers and pathList, which the spinner listeners and
 * path callbacks fill.
 */
package io.calrerex.messenger.fragments.pathpayment

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Typeface
import android.os.Bundle
import android.os.Handler
import android.text.InputFilter
import android.text.InputType
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.Spinner
import android.widget.TextView

import androidx.fragment.app.Fragment

import encoding.Base64Utils
import listeners.LaunchWalletListener
import hb.SubmitTransactionListener

import io.calrerex.messenger.R
import io.calrerex.messenger.WalletApplication
import io.calrerex.messenger.activities.WalletManagerActivity
import io.calrerex.messenger.helpers.AppUtils
import io.calrerex.messenger.helpers.AssetRegistry
import io.calrerex.messenger.helpers.DebugLog
import io.calrerex.messenger.helpers.DecimalDigitsInputFilter
import io.calrerex.messenger.helpers.WaitingDialogHelper
import io.calrerex.messenger.models.GetFederationRequest.FederationTypeIdData
import io.calrerex.messenger.models.SharedPreferencesHandler
import io.calrerex.messenger.models.pathpayment.GetPathCallback
import io.calrerex.messenger.models.pathpayment.GetPathData
import io.calrerex.messenger.models.pathpayment.GetPathPaymentReceivingData
import io.calrerex.messenger.models.pathpayment.GetPathPaymentSendingData
import io.calrerex.messenger.models.pathpayment.PathPReceivingTokenCallback
import io.calrerex.messenger.models.pathpayment.PathPSendingTokenCallback
import io.calrerex.messenger.views.MyEditText
import io.calrerex.messenger.views.ToastUtils

import app.network.HorizonClient
import app.network.WalletApiClient
import app.ui.AccountKeys

import json.JsonArray
import org.json.JSONException
import json.JsonRequestBody

import kotlinx.android.synthetic.main.fragment_path_send.view.*

import java.math.BigDecimal
import java.math.RoundingMode

import org.calrerex.sdk.Asset
import org.calrerex.sdk.AssetTypeNative
import org.calrerex.sdk.KeyPair
import org.calrerex.sdk.PathPaymentStrictSendOperation
import org.calrerex.sdk.Transaction
import org.calrerex.sdk.TransactionCallback
import org.calrerex.sdk.responses.AccountResponse
import org.calrerex.sdk.responses.SubmitTransactionResponse

import callbacks.AccountCallback
import callbacks.FederationCallback

/**
 * The asset fields stay null until the spinners report a selection, and both send routes read them
 * with !!, so a send before both spinners have a selection throws.
 */
class FragmentPathSend : Fragment() {
    companion object {
        /**
         * Request code for the PIN screen; onActivityResult resumes the send only for this code
         * together with RESULT_OK.
         */
        private const val REQUEST_PIN = 0
        /**
         * The "address" key must match the one setup reads back from the arguments.
         */
        fun newInstance(address: String): FragmentPathSend {
            return FragmentPathSend().apply { arguments = Bundle().apply { putString("address", address) } }
        }
    }

    /**
     * This fragment's destination. newInstance puts it in the fragment's arguments, and setup reads
     * it back from them, so a fragment that the system restores in a new process has its address.
     */
    private var address: String? = null
    /**
     * Text decoded from the MEMO extra; it is shown in the statement field, which is then locked.
     */
    private var memo = ""
    /**
     * Sending token code taken from the ASSET_CODE_SEND extra.
     */
    private var code_send = ""
    private var code_receive = ""
    /**
     * Raw AMOUNT_TOKEN extra; checkIsQrCode copies it to amount only when it parses above zero.
     */
    private var amountQR = ""
    private var amount = ""
    private var issuer = ""
    /**
     * Code selected in the sender spinner; getAsset turns "PMN" into the native asset and any
     * other code into a non-native asset with baseAssetIssuer.
     */
    var baseAssetCode: String? = null
    /**
     * Issuer from the sendtokenList record whose code matches; it keeps its previous value when no
     * record matches.
     */
    var baseAssetIssuer: String? = null
    /**
     * Code selected in the receiver spinner, used as the destination asset.
     */
    var counterAssetCode: String? = null
    /**
     * Issuer from receivetokenList for counterAssetCode, with the same keep-previous rule as
     * baseAssetIssuer.
     */
    var counterAssetIssuer: String? = null
    /**
     * Root of the inflated layout; onCreateView sets it before setup, and every view lookup in
     * this class goes through it.
     */
    lateinit var fragmentView: View


    /**
     * Full sending token records, kept for issuer lookups by code.
     */
    private var sendtokenList = ArrayList<GetPathPaymentSendingData>()
    /**
     * Receiving token records for the current sending token, used to look up counterAssetIssuer.
     */
    private var receivetokenList = ArrayList<GetPathPaymentReceivingData>()
    /**
     * Codes backing the sender spinner in adapter order, so a spinner position indexes this list;
     * it can be shorter than sendtokenList because unsupported codes are left out.
     */
    private var sendtokenDataList = ArrayList<String>()
    /**
     * Codes backing the receiver spinner; its positions index this list whether getReceivingToken
     * or setIrrForReceive filled it.
     */
    private var receivetokenDataList = ArrayList<String>()
    /**
     * Assets between the sending and receiving asset; each successful path fetch clears and
     * refills it, and the transaction builders read it.
     */
    val pathList = ArrayList<Asset>()
    /**
     * Preferences holder whose sendHistory is the stored JSON array.
     */
    private var memory = SharedPreferencesHandler(null)


    /**
     * Set in onAttach; called one second after a successful send.
     */
    lateinit var onLaunchWalletListener: LaunchWalletListener
    /**
     * Registry rate of the sending token as a Long; 0 when the token has no entry or rate, so the
     * converter then shows 0.
     */
    private var unitPrice: Long = 0
    /**
     * Destination and its id for the history entry; getCalrerexId fills both, and they stay empty
     * when that lookup fails or finds no id.
     */
    var addressForHistory = ""
    var calrerexIdForHistory = ""



    /**
     * Shows whether the destination may receive code and how much more it can take. For any code
     * but "PMN" the destination account is fetched and its balances are matched by asset code
     * only, and with several matches the last one wins.
     */
    private fun checkDestinationTrust(address: String, code: String) {
        val formattedName = code
        // The native side needs no trust line, so the limit row is hidden and the header is green.
        if (code == "PMN"){
            fragmentView!!.findViewById<TextView>(R.id.header).text = getString(R.string.allowed_to_receive)
            fragmentView!!.header.setTextColor(resources.getColor(R.color.green))
            fragmentView!!.limitSeparator.visibility = View.GONE
            fragmentView!!.leLayout.visibility = View.GONE
            fragmentView!!.posteriorTokenLayout.visibility = View.VISIBLE


        }else {


            // The lookup is asynchronous; its result is applied only while the fragment still has
            // a context.
            val mWalletApiClient =
                WalletApiClient.getInstance(context)
            mWalletApiClient.getAccountInfo(address, object : AccountCallback {
                override fun onResult(
                    accountResponse: AccountResponse?,
                    successful: Boolean,
                    message: String?,
                    errorCode: Int
                ) {
                    // A failed lookup changes nothing, so the header keeps what the previous
                    // selection showed.
                    if (successful && context != null) {
                        requireActivity().runOnUiThread {
                            var trust = false
                            var lim = 0.0
                            if (accountResponse != null) {
                                val balances = accountResponse.balances
                                if (balances != null) {
                                    for (bal in balances) {
                                        DebugLog.log("sdfsfesfdf", "A")
                                        if (bal.assetCode.isPresent && bal.assetCode.get() == formattedName) {
                                            DebugLog.log("sdfsfesfdf", "B")
                                            // Room left on the trust line is limit minus current
                                            // balance, e.g. limit 1000 and balance 250.5 give
                                            // 749.5.
                                            lim = bal.limit.toDouble() - bal.balance.toDouble()
                                            trust = true;
                                        }
                                    }
                                }
                            }

                            if (trust) {
                                fragmentView!!.header.text = getString(R.string.allowed_to_receive)
                                // The double becomes a BigDecimal rescaled to 7 places with
                                // HALF_DOWN, so 749.5 shows as 749.5000000; toPlainString avoids
                                // exponent form.
                                fragmentView!!.limitText.text =
                                    BigDecimal(lim).divide(
                                        BigDecimal(1),
                                        7,
                                        RoundingMode.HALF_DOWN
                                    ).toPlainString() ?: ""
                                fragmentView!!.header.setTextColor(resources.getColor(R.color.green))
                                fragmentView!!.limitSeparator.visibility = View.VISIBLE
                                fragmentView!!.leLayout.visibility = View.VISIBLE
                                fragmentView!!.posteriorTokenLayout.visibility = View.VISIBLE
                            } else {
                                // No matching trust line: red header and a limit of 0, with the
                                // token row still shown.
                                fragmentView!!.header.text =
                                    getString(R.string.not_allowed_to_receive)
                                fragmentView!!.header.setTextColor(resources.getColor(R.color.red))
                                fragmentView!!.limitText.text = "0"
                                fragmentView!!.limitSeparator.visibility = View.VISIBLE
                                fragmentView!!.leLayout.visibility = View.VISIBLE
                                fragmentView!!.posteriorTokenLayout.visibility = View.VISIBLE
                            }
                        }
                    }
                }
            })
        }
    }

    /**
     * Applies values from the host activity's intent. getReceivingToken calls it after every load,
     * so each later sender selection applies them again. Extras are read with !!, so a key that is
     * present with a null value throws.
     */
    private fun checkIsQrCode() {     // memo
        if (activity?.intent?.hasExtra("MEMO") == true) {
            // The MEMO extra is Base64; decodeData turns it into text, and locking the field keeps
            // the preset memo.
            memo = decodeData(activity?.intent?.extras?.getString("MEMO")!!)
            fragmentView!!.findViewById<EditText>(R.id.StatementInput).setText(memo)
            fragmentView!!.findViewById<EditText>(R.id.StatementInput).isEnabled = false
        }


        // sending asset code
        if (activity?.intent?.hasExtra("ASSET_CODE_SEND") == true) {
            // A preset sending token also locks the sender spinner.
            code_send = activity?.intent?.extras?.getString("ASSET_CODE_SEND")!!
            fragmentView!!.findViewById<Spinner>(R.id.senderToken).isEnabled = false
            // When no sender item equals the code, the activity's back action runs.
            if (!selectThisToken_send(code_send)){
                activity?.onBackPressed()

            }
            // The receiver list is replaced by the registry's codes that start with "IRR".
            setIrrForReceive()
        }


        // amount
        if (activity?.intent?.hasExtra("AMOUNT_TOKEN") == true) {


            amountQR = activity?.intent?.extras?.getString("AMOUNT_TOKEN")!!

            if (amountQR.isNotEmpty() || amountQR == "0"){

                // Only a positive amount fills and locks the minimum field; AmountInput gets focus
                // either way.
                if (amountQR.toDouble() > 0) {// a zero amount is not filled in
                    amount = amountQR
                    fragmentView!!.findViewById<MyEditText>(R.id.minAmountInput).isEnabled = false
                    // counterAssetCode is read when the one-second delay ends, not now, so a
                    // selection the receiver spinner reports within that second is used.
                    Handler().postDelayed(
                        {
                            if (!counterAssetCode.isNullOrEmpty()) {
                                if (counterAssetCode?.startsWith("IRR")!!){
                                    val supportedAsset = AssetRegistry.getInstance().allMap[counterAssetCode]
                                    // divide the amount by the asset's IRR rate
                                    val valueInPMN = ( amountQR.toDouble() / supportedAsset?.irr?.toDouble()!! )
                                    fragmentView!!.findViewById<MyEditText>(R.id.minAmountInput).setText(valueInPMN.toString())
                                } else {
                                    // Any other destination gets the amount unchanged.
                                    fragmentView!!.findViewById<MyEditText>(R.id.minAmountInput).setText(amountQR)

                                }
                            } else {
                                fragmentView!!.findViewById<MyEditText>(R.id.minAmountInput).setText(amountQR)
                            }
                        },
                        1000
                    )
                }

                fragmentView!!.findViewById<MyEditText>(R.id.AmountInput).requestFocus()
            }




        }


    }

    /**
     * Builds a single strict-send path payment, signs it with the stored seed and submits it:
     * sendAmount of sendAsset leaves, and the destination must get at least destMinAmount of
     * destAsset. Each outcome is reported on the UI thread.
     */
    internal fun createTransaction(
        sourceAccount: AccountResponse,
        sendAsset: Asset,
        sendAmount: String,
        destinationAccountId: String,
        destAsset: Asset,
        destMinAmount: String,
        path: Array<Asset>
    ) {
        var transaction: Transaction? = null


        // The pathList field, not the path parameter, picks the branch; getAccount passes that
        // same list as path, so both agree, and an empty list leaves setPath out.
        if (this.pathList.isNotEmpty()) {
            // Base fee 50000 and timeout 10800 are the same values that createTxAndSendForSign
            // uses.
            transaction = Transaction.Builder(
                sourceAccount,
                HorizonClient.networkOf(SharedPreferencesHandler(null))
            )
                .setBaseFee(50000)
                .setTimeout(10800)
                .addOperation(
                    PathPaymentStrictSendOperation.Builder(
                        sendAsset,
                        sendAmount,
                        destinationAccountId,
                        destAsset,
                        destMinAmount
                    )
                        .setPath(path)
                        .build()
                )
                .build()
        } else {
            transaction = Transaction.Builder(
                sourceAccount,
                HorizonClient.networkOf(SharedPreferencesHandler(null))
            )
                .setBaseFee(50000)
                .setTimeout(10800)
                .addOperation(
                    PathPaymentStrictSendOperation.Builder(
                        sendAsset,
                        sendAmount,
                        destinationAccountId,
                        destAsset,
                        destMinAmount
                    )
                        .build()
                )
                .build()
        }



        // The decrypted seed signs here with no dialog; context!! throws if the fragment has
        // detached.
        var Seed = AccountKeys.getDecryptedSeed(context!!)

        val kp = KeyPair.fromSecretSeed(Seed)
        transaction!!.sign(kp)

        Log.i("MyError","trx : " + transaction!!.toEnvelopeXdrBase64())
        // Submits asynchronously: the listener gets plain failure or success, and the
        // TransactionCallback gets result codes and an error text.
        HorizonClient.newSubmitTransactionTask(object : SubmitTransactionListener {

            // Failure only hides the progress bar; the try block absorbs a view that is already
            // gone.
            override fun onFailure() {

                activity?.runOnUiThread {
                    if (activity != null) {
                        try {
                            fragmentView!!.findViewById<ProgressBar>(R.id.waitingProgressBar).visibility = View.GONE
                        } catch (e: Exception) {
                        }
                    }
                }


            }

            // Success hides the progress bar, shows a toast, writes history at once and opens the
            // wallet one second later.
            override fun onSuccess() {
                if (context != null) {
                    requireActivity().runOnUiThread {
                        fragmentView!!.findViewById<ProgressBar>(R.id.waitingProgressBar).visibility = View.GONE
                        val succsessfulText =
                            context?.resources?.getString(R.string.send_success_message)
                        ToastUtils.showSuccess(
                            context,
                            succsessfulText
                        )

                        Handler().postDelayed(
                            {
                                onLaunchWalletListener.onLaunchWallet()
                            },
                            1000
                        )
                        // History takes the values getCalrerexId stored, which are empty strings
                        // when that lookup found no id.
                        insertAndUpdateHistory(addressForHistory, calrerexIdForHistory)
                    }
                }
            }


        }
            , TransactionCallback { resultCodes: SubmitTransactionResponse.Extras.ResultCodes?, errorResultString: String? ->

                activity?.runOnUiThread {
                    if (activity != null) {
                        // Null, empty or the literal "empty" count as no error, and then the
                        // progress bar is left as it is.
                        if (errorResultString != null && errorResultString.isNotEmpty() && errorResultString != "empty") {
                            fragmentView!!.findViewById<ProgressBar>(R.id.waitingProgressBar).visibility = View.GONE
                            ToastUtils.showWithIcon(
                                context,
                                errorResultString,
                                R.drawable.info_white
                            )
                        }
                    }
                }

            }

            , SharedPreferencesHandler(null)
            , transaction
        ).execute()
    }


    /**
     * Builds the same operation unsigned and hands it to WaitingDialogHelper.show. The
     * helper does the signing and owns the dialog, which each outcome dismisses. Here the nullable
     * path argument itself decides whether setPath is used.
     */
    internal fun createTxAndSendForSign(
        accountResponse: AccountResponse,
        sendAsset: Asset,
        amount: String,
        destAsset: Asset,
        min: String,
        pathList: Array<Asset>?,
        destinationAccountId: String
    ) {
        var transaction: Transaction? = null


        // An empty array is treated like null.
        if (!pathList.isNullOrEmpty()) {
            transaction = Transaction.Builder(
                accountResponse,
                HorizonClient.networkOf(SharedPreferencesHandler(null))
            )
                .setBaseFee(50000)
                .setTimeout(10800)
                .addOperation(
                    PathPaymentStrictSendOperation.Builder(
                        sendAsset,
                        amount,
                        destinationAccountId,
                        destAsset,
                        min
                    )
                        .setPath(pathList)
                        .build()
                )
                .build()
        } else {
            transaction = Transaction.Builder(
                accountResponse,
                HorizonClient.networkOf(SharedPreferencesHandler(null))
            )
                .setBaseFee(50000)
                .setTimeout(10800)
                .addOperation(
                    PathPaymentStrictSendOperation.Builder(
                        sendAsset,
                        amount,
                        destinationAccountId,
                        destAsset,
                        min
                    )
                        .build()
                )
                .build()
        }


        // activity!! throws if the fragment has detached before the account and path replies
        // arrive.
        WaitingDialogHelper.show(
            WaitingDialogHelper.getSendType(),
            activity!!,
            transaction,
            object : SubmitTransactionListener {

                // Failure dismisses the dialog without a message; the TransactionCallback may
                // still show one.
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

                // Success takes the same steps as in createTransaction, with the dialog dismissed
                // in place of the progress bar.
                override fun onSuccess() {
                    if (context != null) {
                        requireActivity().runOnUiThread {

                            WaitingDialogHelper.dismiss()

                            val succsessfulText =
                                context?.resources?.getString(R.string.send_success_message)

                            ToastUtils.showSuccess(
                                context,
                                succsessfulText
                            )
                            Handler().postDelayed(
                                {
                                    onLaunchWalletListener.onLaunchWallet()
                                },
                                1000
                            )
                            insertAndUpdateHistory(addressForHistory, calrerexIdForHistory)
                        }
                    }
                }
            }
        ) { resultCodes: SubmitTransactionResponse.Extras.ResultCodes?, errorResultString: String? ->

            activity?.runOnUiThread {
                if (activity != null) {
                    // Unlike createTransaction, this callback leaves the dialog and the progress
                    // bar alone.
                    if (errorResultString != null && errorResultString.isNotEmpty() && errorResultString != "empty") {
                        ToastUtils.showWithIcon(
                            context,
                            errorResultString,
                            R.drawable.info_white
                        )
                    }
                }
            }

        }

    }



    /**
     * Decodes the Base64 bytes and builds a String with the platform default charset.
     */
    private fun decodeData(data: String): String {
        val dataBytes = Base64Utils.decodeBase64(data.toByteArray())
        return String(dataBytes)
    }


    /**
     * A "PMN" side may come without an issuer, which getAsset ignores. v is the sending amount and
     * m is the minimum destination amount, passed through unchanged.
     */
    private fun getAccount(v: String, m: String) {
        // Fetches the current account, which the transaction builder needs as the source.
        val mWalletApiClient = WalletApiClient.getInstance(context)
        mWalletApiClient.getAccountInfo(AppUtils.currentAccountId(), object : AccountCallback {
            override fun onResult(
                accountResponse: AccountResponse?,
                successful: Boolean,
                message: String?,
                errorCode: Int
            ) {
                // On success accountResponse is taken as non-null.
                if (successful) {
                    if (context != null) {
                        requireActivity().runOnUiThread {
                            // address, baseAssetCode and counterAssetCode are read with !!, so
                            // setup and both spinner selections must have happened.
                            createTransaction(
                                accountResponse!!,
                                getAsset(baseAssetCode!!, baseAssetIssuer),
                                v.toString(),
                                address!!,
                                getAsset(counterAssetCode!!, counterAssetIssuer),
                                m.toString(),
                                pathList!!.toTypedArray()
                            )
                        }
                    }
                } else {
                    // A failed lookup hides the progress bar and shows the server's message.
                    if (context != null) {
                        requireActivity().runOnUiThread {
                            fragmentView!!.findViewById<ProgressBar>(R.id.waitingProgressBar).visibility =
                                View.GONE
                            ToastUtils.showError(context, message)
                        }
                    }
                }
            }
        })
    }

    /**
     * "PMN" yields the native asset; any other code goes to createNonNativeAsset with the issuer
     * as given, null included.
     */
    internal fun getAsset(code: String, issuer: String?): Asset {
        if(code == "PMN") return AssetTypeNative()
        else {

            Log.i("MyError","codeeeee : " + code)

            return Asset.createNonNativeAsset(code, issuer)
        }
    }


    /**
     * Returns the spendable balance as text; spinnerOnItemClick parses it with BigDecimal, so it
     * must be numeric.
     */
    private fun getAvailableBalance(tokenCode: String) :String {
        return if(tokenCode == "PMN"){
            AccountKeys.getSpendableNativeBalance()
        }else{
            AccountKeys.getSpendableBalance(tokenCode)
        }
    }


    /**
     * Looks up the id linked to the destination and shows it; only a found id fills the history
     * fields.
     */
    private fun getCalrerexId(calrerexAddress: String) {
        val mWalletApiClient = WalletApiClient.getInstance(context)
        mWalletApiClient.checkStellarId(calrerexAddress, object : FederationCallback {
            override fun onResult(
                success: Boolean,
                federationTypeId: FederationTypeIdData?,
                message: String,
                errorCode: Int
            ) {
                // A failed lookup leaves the status text and the history fields unchanged.
                if (success) {
                    try {

                        // A null or empty id is shown in red as not configured.
                        if(federationTypeId?.calrerex_address.isNullOrEmpty()){

                            fragmentView!!.iDStatus.setTextColor(resources.getColor(R.color.red))
                            fragmentView!!.iDStatus.text = getString(R.string.not_configured)

                        }else {
                            fragmentView!!.iDStatus.setTextColor(resources.getColor(R.color.textColor))
                            // The displayed id gets the fixed suffix, but calrerexIdForHistory
                            // stores it without one.
                            fragmentView!!.iDStatus.text = federationTypeId?.calrerex_address.toString() + "*federation.example"
                            calrerexIdForHistory = federationTypeId?.calrerex_address.toString() + ""
                            addressForHistory = calrerexAddress + ""
                        }
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }
                }
            }
        })
    }

    /**
     * Fetches a path from baseAssetCode to counterAssetCode, rebuilds pathList and then calls
     * getAccount with both amounts unchanged. Only codes are passed to the path request, not
     * issuers.
     */
    private fun getPath(baseAssetCode: String, counterAssetCode: String, sourceAmount: String, minDestinationAmount: String) {
        val mWalletApiClient = WalletApiClient.getInstance(context)
        mWalletApiClient.getPaymentPath(object : GetPathCallback {
            override fun pathCallback(
                successful: Boolean,
                paths: List<GetPathData>?,
                message: String?
            ) {
                if (successful) {
                    // Cleared only on success, so a failed fetch keeps the previous path but stops
                    // the send.
                    pathList.clear()
                    if (paths != null) {
                        for (i in paths.indices) {

                            // "PMN" becomes the native asset; for any other code issuer!! throws
                            // when the reply has no issuer.
                            if(paths.get(i).code.equals("PMN")){
                                pathList.add(AssetTypeNative())
                            }else{
                                pathList.add(
                                    getAsset(
                                        paths.get(i).code!!,
                                        paths.get(i).issuer!!
                                    )
                                )
                            }


                        }
                    }
                    // Runs on the callback's thread; getAccount moves to the UI thread itself.
                    getAccount(sourceAmount, minDestinationAmount)
                } else {
                    // Failure hides the progress bar and shows the server's message.
                    activity?.runOnUiThread(Runnable {
                        if (context != null) {
                            fragmentView!!.findViewById<ProgressBar>(R.id.waitingProgressBar).visibility =
                                View.GONE
                            ToastUtils.showError(
                                context,
                                message
                            )
                        }
                    })
                }
            }
        }, baseAssetCode, counterAssetCode)
    }


    /**
     * Loads the tokens that the chosen sending token can become, fills the receiver spinner, then
     * applies the intent presets.
     */
    private fun getReceivingToken(tokenName: String) {
        val mWalletApiClient = WalletApiClient.getInstance(context)

        mWalletApiClient.getPathPaymentReceivingToken(object :
            PathPReceivingTokenCallback {
            override fun receivingTokenCallback(
                success: Boolean,
                receivingTokenList: List<GetPathPaymentReceivingData>?,
                message: String?
            ) {
                if (success) {
                    // success
                    receivetokenList.clear()
                    receivetokenDataList.clear()
                    // receivingTokenList!! throws if success comes with a null list; codes are
                    // listed in record order, so positions line up.
                    receivetokenList.addAll(receivingTokenList!!)
                    for(token in receivetokenList){
                        receivetokenDataList.add(token.code!!)
                    }
                    // context!! throws if the fragment has detached before the reply.
                    val adapter = TypefaceSpinnerAdapter(
                        context!!,
                        android.R.layout.simple_spinner_item,
                        receivetokenDataList
                    )
                    adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)


                    // A new adapter resets the receiver selection; the receiver listener sets
                    // counterAssetCode when the spinner reports it.
                    fragmentView!!.receiverToken.adapter = adapter


                    // Presets are applied after every receiving load, so after every sender
                    // selection.
                    checkIsQrCode()

                } else {
                    // error

                    ToastUtils.showError(
                        context,
                        message
                    )
                }
            }
        }, tokenName)
    }



    /**
     * Loads the sendable tokens, keeps "PMN" and the codes AssetRegistry supports, selects the
     * session's current asset and then installs both spinner listeners.
     */
    private fun getSendingToken() {
        val mWalletApiClient = WalletApiClient.getInstance(context)

        mWalletApiClient.getPathPaymentSendingToken(object : PathPSendingTokenCallback {
            override fun sendingTokenCallback(
                success: Boolean,
                sendingTokenList: List<GetPathPaymentSendingData>?,
                message: String?
            ) {
                if (success) {
                    // success
                    sendtokenList.clear()
                    sendtokenDataList.clear()
                    sendtokenList.addAll(sendingTokenList!!)
                    // Every record stays in sendtokenList even when its code is left out of the
                    // spinner.
                    for (token in sendtokenList) {
                        if(token.code.equals("PMN")){
                            sendtokenDataList.add(token.code!!)
                            continue
                        }


                        if(AssetRegistry.getInstance().isSupported(token.code!!)) {
                            sendtokenDataList.add(token.code!!)
                        }
                    }

                    val adapter = TypefaceSpinnerAdapter(
                        context!!,
                        android.R.layout.simple_spinner_item,
                        sendtokenDataList
                    )
                    adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)

                    fragmentView!!.senderToken.adapter = adapter


                    // The session stores the native asset as "native", which maps to "PMN"; with
                    // no match the spinner stays at its first item.
                    var currentToken = "PMN"
                    if(WalletApplication.getUserSession().currAssetCode != "native"){
                        currentToken = WalletApplication.getUserSession().currAssetCode
                    }



                    // With duplicate codes the last match is selected.
                    for ((index, value) in sendtokenDataList.withIndex()) {
                        if(value == currentToken){
                            fragmentView!!.senderToken.setSelection(index)
                        }
                    }

                    // This also installs the receiver listener, before getReceivingToken first
                    // sets that spinner's adapter.
                    spinnerOnItemClick()
                } else {
                    // error

                    ToastUtils.showError(
                        context,
                        message
                    )
                }
            }
        })
    }



    /**
     * Route used when the day's first transaction needs confirmation. It fetches the account, then
     * the path, then hands an unsigned transaction to createTxAndSendForSign. The progress bar is
     * hidden before the dialog takes over.
     */
    private fun getSequenceNumberandPath(sendAmountF: String, destinationAmountF: String) {


        //show progressbar
        fragmentView!!.findViewById<ProgressBar>(R.id.waitingProgressBar).visibility = View.VISIBLE

        WalletApiClient.getInstance(context)
            .getAccountInfo(AppUtils.currentAccountId(), object : AccountCallback {
                override fun onResult(
                    accountResponse: AccountResponse?,
                    successful: Boolean,
                    message: String?,
                    errorCode: Int
                ) {
                    if (successful) {


                        // The progress bar goes away as soon as the account arrives, before the
                        // path request.
                        activity?.runOnUiThread {
                            if(context != null){

                                fragmentView!!.findViewById<ProgressBar>(R.id.waitingProgressBar).visibility =
                                    View.GONE
                                WalletApiClient.getInstance(context).getPaymentPath(
                                    getPath@ object : GetPathCallback {
                                        override fun pathCallback(
                                            successful: Boolean,
                                            paths: List<GetPathData>?,
                                            message: String?
                                        ) {
                                            if (successful) {



                                                activity?.runOnUiThread {
                                                    if(context != null){

                                                        // There is no "PMN" branch here; getAsset still maps
                                                        // it to the native asset, and a null issuer is
                                                        // passed on as is.
                                                        pathList.clear()
                                                        if (paths != null) {
                                                            for (i in paths.indices) {
                                                                pathList.add(
                                                                    getAsset(
                                                                        paths.get(i).code!!,
                                                                        paths.get(i).issuer
                                                                    )
                                                                )
                                                            }
                                                        }


                                                        fragmentView!!.findViewById<ProgressBar>(R.id.waitingProgressBar).visibility =
                                                            View.GONE


                                                        // A null address becomes an empty string here.
                                                        createTxAndSendForSign(
                                                            accountResponse!!,
                                                            getAsset(
                                                                baseAssetCode!!,
                                                                baseAssetIssuer
                                                            ),
                                                            sendAmountF.toString(),
                                                            getAsset(
                                                                counterAssetCode!!,
                                                                counterAssetIssuer
                                                            ),
                                                            destinationAmountF.toString(),
                                                            pathList!!.toTypedArray(),
                                                            address ?: ""

                                                        )



                                                    }
                                                }


                                            } else {
                                                activity?.runOnUiThread {
                                                    if(context != null){

                                                        fragmentView!!.findViewById<ProgressBar>(R.id.waitingProgressBar).visibility =
                                                            View.GONE
                                                        ToastUtils.showError(
                                                            context,
                                                            message
                                                        )

                                                    }
                                                }
                                            }
                                        }
                                    }, baseAssetCode, counterAssetCode
                                )



                            }
                        }

                    } else {

                        // A failed account lookup shows the generic server error, not the server's
                        // message.
                        if (context != null) {
                            requireActivity().runOnUiThread {
                                fragmentView!!.findViewById<ProgressBar>(R.id.waitingProgressBar).visibility =
                                    View.GONE
                                ToastUtils.showError(
                                    context,
                                    getString(R.string.server_error)
                                )
                            }

                        }
                    }
                }
            })

    }

    /**
     * Wires the send button and the amount watcher.
     */
    private fun listener() {
        fragmentView!!.findViewById<Button>(R.id.sendButton).setOnClickListener {
            // Both amount fields must be non-empty; no other check on their content happens before
            // the request.
            if ((fragmentView!!.findViewById<MyEditText>(R.id.AmountInput).text.toString().length == 0) || (fragmentView!!.findViewById<MyEditText>(R.id.minAmountInput).text.toString().isEmpty())) {
                ToastUtils.showError(context, context?.resources?.getString(R.string.fill_all_fields))
            } else {


                val configManager = WalletApplication.accountStore()
                val accountId = AppUtils.currentAccountId()
                // True only when confirmation is enabled for this account and today has no
                // transaction yet; true chooses the dialog route.
                val needConfirmTodaysFirstTx =
                    configManager.isConfirmEnabled(accountId) && AppUtils.isFirstTransactionToday()
                // Direct route: progress bar first, then an optional PIN screen, then getPath.
                if (!needConfirmTodaysFirstTx) {
                    //show progressbar
                    fragmentView!!.findViewById<ProgressBar>(R.id.waitingProgressBar).visibility =
                        View.VISIBLE

                    val configManager = WalletApplication.accountStore()
                    val accountId = AppUtils.currentAccountId()
                    // With a PIN required the send stops here and resumes in onActivityResult,
                    // with the progress bar still visible.
                    if (configManager.isPinRequired(accountId)) {
                        startActivityForResult(
                            WalletManagerActivity.newIntent(context!!),
                            REQUEST_PIN
                        )
                        return@setOnClickListener
                    }
                    // The amounts go on as trimmed text; getPath passes them through to the
                    // builder.
                    getPath(
                        baseAssetCode!!,
                        counterAssetCode!!,
                        fragmentView!!.findViewById<MyEditText>(R.id.AmountInput).text.toString()
                            .trim().trim(),
                        fragmentView!!.findViewById<MyEditText>(R.id.minAmountInput).text.toString()
                            .trim().trim()
                    )
                } else {
                    // The confirmation route skips the PIN check and uses WaitingDialogHelper.
                    getSequenceNumberandPath(
                        fragmentView!!.findViewById<MyEditText>(R.id.AmountInput).text.toString()
                            .trim().trim(),
                        fragmentView!!.findViewById<MyEditText>(R.id.minAmountInput).text.toString()
                            .trim().trim()
                    )
                }

            }
        }



        // Each text change updates the converted sum.
        fragmentView!!.findViewById<MyEditText>(R.id.AmountInput).addMyTextWatcher() { value->
            manageSumPrice(value)
        }


    }

    /**
     * Selects the first receiver item whose text equals token and returns true; returns false when
     * none matches, including for an empty adapter. An adapter must already be set.
     */
    private fun selectThisToken_receive(token: String):Boolean {

        for (i in 0 until fragmentView!!.findViewById<Spinner>(R.id.receiverToken).adapter.count) {


            if (fragmentView!!.findViewById<Spinner>(R.id.receiverToken).adapter.getItem(i).toString() == token) {

                fragmentView!!.findViewById<Spinner>(R.id.receiverToken).setSelection(i)
                return true
            }
        }

        return false


    }

    /**
     * Same scan for the sender spinner; the selection it makes lets the sender listener refill the
     * base asset fields and reload receiving tokens.
     */
    private  fun selectThisToken_send(token: String): Boolean {

        Log.i("kasdkawdad", "3.1")
        for (i in 0 until fragmentView!!.findViewById<Spinner>(R.id.senderToken).adapter.count) {
            Log.i("kasdkawdad", "3.2")
            val xas = fragmentView!!.findViewById<Spinner>(R.id.senderToken).adapter.getItem(i).toString()
            Log.i("kasdkawdad", "3.3")
            if (xas == token) {
                Log.i("kasdkawdad", "3.4")
                fragmentView!!.findViewById<Spinner>(R.id.senderToken).setSelection(i)
                return true
            }
        }
        return false

    }

    /**
     * Fills the receiver spinner with every registry code that starts with "IRR", in the map's
     * iteration order. receivetokenList is left as is, so issuers are looked up only among the
     * last loaded receiving records.
     */
    private fun setIrrForReceive(){


        receivetokenDataList.clear()
        for (item in AssetRegistry.getInstance().allMap.entries) {
            if(item.key.startsWith("IRR")) {
                receivetokenDataList.add(item.key)
            }
        }



        // The adapter wraps the same receivetokenDataList object that the receiver listener
        // indexes.
        val adapter = TypefaceSpinnerAdapter(
            context!!,
            android.R.layout.simple_spinner_item,
            receivetokenDataList
        )
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        fragmentView!!.receiverToken.adapter = adapter

    }

    /**
     * getCalrerexId needs address to be non-null, so the fragment must come from newInstance. The
     * token lists load asynchronously, while listener() attaches at once.
     */
    private fun setup() {
        address = arguments?.getString("address")
        fragmentView!!.address.text = address
        getSendingToken()
        getCalrerexId(address!!)
        listener()
    }


    /**
     * Installs the selection listeners that keep the asset fields in step with both spinners.
     */
    private fun spinnerOnItemClick() {
        fragmentView!!.senderToken.onItemSelectedListener =
            object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(
                    parent: AdapterView<*>?,
                    view: View?,
                    position: Int,
                    id: Long
                ) {
                    // The position indexes sendtokenDataList, which backs the adapter.
                    baseAssetCode = sendtokenDataList[position]


                    // Balance text becomes a BigDecimal at 7 places with HALF_DOWN, e.g. "12.5"
                    // shows 12.5000000; text that is not a number throws.
                    fragmentView!!.AvailableBalanceText.text = BigDecimal(getAvailableBalance(baseAssetCode!!)).divide(
                        BigDecimal(1),
                        7,
                        RoundingMode.HALF_DOWN
                    ).toPlainString() ?: ""


                    // The last record with a matching code sets the issuer.
                    for (i in sendtokenList) {
                        if (baseAssetCode.equals(i.code)) {
                            baseAssetIssuer = i.issuer
                        }
                    }
                    // Reloading receiving tokens also applies the intent presets again once the
                    // load ends.
                    getReceivingToken(baseAssetCode!!)

                    fragmentView!!.tokenSend.text =
                        String.format(getString(R.string.sending_token_amount), baseAssetCode)


                    // An amount typed for the old token is cleared.
                    fragmentView!!.findViewById<MyEditText>(R.id.AmountInput).setText("")

                    // Zero decimals allows whole numbers only; otherwise decimal input is allowed
                    // and DecimalDigitsInputFilter gets 20 and the asset's decimal count.
                    if(AssetRegistry.getInstance().getAssetDecimal(baseAssetCode)==0){

                        fragmentView!!.findViewById<MyEditText>(R.id.AmountInput).inputType = InputType.TYPE_CLASS_NUMBER
                    }else {

                        fragmentView!!.findViewById<MyEditText>(R.id.AmountInput).inputType =
                            InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL
                        fragmentView!!.findViewById<MyEditText>(R.id.AmountInput).filters =
                            arrayOf<InputFilter>(
                                DecimalDigitsInputFilter(
                                    20,
                                    AssetRegistry.getInstance().getAssetDecimal(baseAssetCode)
                                )
                            )
                    }

                    // Rate for the converter; a token with no registry entry or rate gives 0.
                    unitPrice = AssetRegistry.getInstance().allMap[baseAssetCode]?.irr?.toLong() ?: 0


                    DebugLog.log("MyError","unitPrice : " + unitPrice)
                }

                override fun onNothingSelected(parent: AdapterView<*>?) {
                }
            }


        fragmentView!!.receiverToken.onItemSelectedListener =
            object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(
                    parent: AdapterView<*>?,
                    view: View?,
                    position: Int,
                    id: Long
                ) {
                    // The position indexes receivetokenDataList.
                    counterAssetCode = receivetokenDataList[position]

                    for (i in receivetokenList) {
                        if (counterAssetCode.equals(i.code)) {
                            counterAssetIssuer = i.issuer
                        }
                    }


                    // The trust check runs on each receiver selection; address!! throws if setup
                    // has not set it.
                    checkDestinationTrust(address!!, counterAssetCode!!)
                    fragmentView!!.tokenMinRec.text = String.format(
                        getString(R.string.minimum_dest_receiving_token),
                        counterAssetCode
                    )

                    // This clears AmountInput, the sending amount, while the input settings below
                    // apply to minAmountInput.
                    fragmentView!!.findViewById<MyEditText>(R.id.AmountInput).setText("")
                    if(AssetRegistry.getInstance().getAssetDecimal(counterAssetCode)==0){
                        fragmentView!!.findViewById<MyEditText>(R.id.minAmountInput).inputType = InputType.TYPE_CLASS_NUMBER
                    }else{
                        fragmentView!!.findViewById<MyEditText>(R.id.minAmountInput).inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL
                        fragmentView!!.findViewById<MyEditText>(R.id.minAmountInput).filters =
                            arrayOf<InputFilter>(DecimalDigitsInputFilter(20,
                                AssetRegistry.getInstance().getAssetDecimal(counterAssetCode)))
                    }

                }

                override fun onNothingSelected(parent: AdapterView<*>?) {
                }
            }
    }



    /**
     * Send history is a JSON array kept in preferences. A known address gets its time refreshed. A
     * new one is appended with publicKey, calrerexId and the current time.
     */
    fun insertAndUpdateHistory(address : String , calrerexId : String){
        val timeStamp = System.currentTimeMillis()

        val dataArray: JsonArray
        dataArray = JsonArray(memory.sendHistory)

        // Existence is tested on the raw stored text, so the loop below can match no entry, and
        // then nothing is saved.
        if (isExistAddress(address)){

            for (i in 0 until dataArray.length()){
                // Each entry whose publicKey equals the address gets the new time, and the whole
                // array is saved again.
                if (dataArray.getObject(i).getString("publicKey") == address){
                    dataArray.getObject(i).putLong("time" ,timeStamp)
                    memory.sendHistory = dataArray.toString()
                }
            }
        }else{
            // A new entry is built from a fresh read of the history and appended.
            val timeStamp = System.currentTimeMillis()
            val dataArray: JsonArray
            dataArray = JsonArray(memory.sendHistory)

            val newContact = JsonRequestBody()
            newContact.put("publicKey", address)
            newContact.put("calrerexId", calrerexId)
            newContact.putLong("time", timeStamp)
            dataArray.add(newContact)
            memory.sendHistory = dataArray.toString()
        }
    }



    /**
     * True when the address appears anywhere in the stored JSON text, not only as a publicKey
     * value.
     */
    fun isExistAddress(address : String) : Boolean{
            val sendHistory = memory.sendHistory
            return sendHistory.contains(address)
    }



    /**
     * Multiplies the typed amount by unitPrice, e.g. "2.5" with 40000 gives 100000. Empty or
     * non-numeric input throws and clears the converter.
     */
    fun manageSumPrice(amount : String){
        try {
            // Double.toInt truncates toward zero and clamps values beyond the Int range.
            val amountTomaman = (amount.toDouble() * unitPrice ).toInt()
            requireView().findViewById<TextView>(R.id.tomanConverter).setText(AppUtils.formatNumber(amountTomaman.toString()))
        } catch (e: Exception) {
            requireView().findViewById<TextView>(R.id.tomanConverter).setText("")
        }
    }



    /**
     * Only a successful PIN result resumes the direct route; the amounts are read again from the
     * fields.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQUEST_PIN && resultCode == Activity.RESULT_OK) {
                getPath(
                    baseAssetCode!!,
                    counterAssetCode!!,
                    fragmentView!!.findViewById<MyEditText>(R.id.AmountInput).text.toString()
                        .trim().trim(),
                    fragmentView!!.findViewById<MyEditText>(R.id.minAmountInput).text.toString()
                        .trim().trim()
                )
        }
    }

    /**
     * The host activity must implement LaunchWalletListener, otherwise this cast throws.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        onLaunchWalletListener = context as LaunchWalletListener
    }
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // fragmentView has to be set before setup, which uses it at once.
        fragmentView = inflater.inflate(R.layout.fragment_path_send, container, false)
        setup()
        return fragmentView
    }



    // Spinner adapter that draws its items with the app font
    private class TypefaceSpinnerAdapter(
        context: Context,
        resource: Int,
        objects: List<String>
    ) : ArrayAdapter<String>(
        context,
        resource,
        objects
    ) {
        /**
         * Each adapter loads the font from assets when it is created.
         */
        private val typeface: Typeface = Typeface.createFromAsset(context.assets, "fonts/iran_light.ttf")
        override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup): View {
            // Dropdown rows: app font, 16sp, width capped, 12 by 15 pixel padding.
            val view = super.getDropDownView(position, convertView, parent) as TextView

            view.setTypeface(typeface, Typeface.NORMAL)
            view.textSize = 16f
            view.maxWidth = context.resources.getDimensionPixelSize(R.dimen._240sdp)
            view.setPadding(12, 15, 12, 15)
            return view
        }

        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            // Closed spinner view: same font, size and width cap, with 8 pixel vertical padding.
            val view = super.getView(position, convertView, parent) as TextView

            view.setTypeface(typeface, Typeface.NORMAL)
            view.maxWidth = context.resources.getDimensionPixelSize(R.dimen._240sdp)
            view.textSize = 16f
            view.setPadding(12, 8, 12, 8)

            return view
        }
    }
}
