package io.calrerex.messenger.fragments.sendfragments

import android.app.AlertDialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.AsyncTask
import android.os.Bundle
import android.os.Handler
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.widget.Button
import android.widget.EditText
import android.widget.ListView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import app.network.WalletApiClient
import app.resources4.ViewIds
import app.ui.AccountKeys

import callbacks.AddressSelectListener
import listeners.RapsaAssetClickListener
import api.RapsaCallback

import io.calrerex.messenger.R
import io.calrerex.messenger.WalletApplication
import io.calrerex.messenger.activities.AddressManagerActivity
import io.calrerex.messenger.activities.PathPaymentActivity
import io.calrerex.messenger.activities.SendActivity
import io.calrerex.messenger.adapters.PaymentHistoryAdapter
import io.calrerex.messenger.adapters.RapsaAssetsListAdapter
import io.calrerex.messenger.helpers.AppUtils
import io.calrerex.messenger.helpers.AssetRegistry
import io.calrerex.messenger.helpers.DebugLog
import io.calrerex.messenger.models.ItemPayment
import io.calrerex.messenger.models.SharedPreferencesHandler
import io.calrerex.messenger.models.rapsaAssetModel.RapsaAssetModel
import io.calrerex.messenger.views.ToastUtils

import org.json.JSONArray
import org.json.JSONObject

import org.calrerex.sdk.KeyPair
import org.calrerex.sdk.federation.FederationServer

/**
 * Also acts as the RapsaAssetClickListener for the token dialog's adapter, so onRapsaAssetClicked
 * runs for each row tapped there.
 */
class AddressFragment : Fragment(), RapsaAssetClickListener {
    lateinit var fragmentView: View
    /**
     * Created in setup before listener() attaches the text watcher, because every edit calls
     * handler.removeCallbacks.
     */
    private lateinit var handler: Handler
    /**
     * Assigned at the end of listener(). It reads the field and starts a federation lookup;
     * startHandler posts it one second after an edit.
     */
    private lateinit var runnable: Runnable
    /**
     * Account key returned by getDestinatonPublic. onRapsaAssetClicked reads it with !!, which
     * holds only because the dialog that calls it opens after this is set.
     */
    private var rapsaPublic: String? = null
    /**
     * The open token-picker dialog, kept so that the close button and a row tap can dismiss it.
     */
    private var show: AlertDialog? = null
    private var adapter: RapsaAssetsListAdapter? = null
    private val memory = SharedPreferencesHandler(null)
    /**
     * Amount read from a scanned link's "a" parameter. An empty value or "0" means no amount is
     * forwarded.
     */
    private var irrPrice: String = ""
    private var memo: String = ""
    /**
     * Rows for the token dialog. showTokenListDialog clears and refills this list each time the
     * dialog opens.
     */
    private val rapsaAssetsList = ArrayList<RapsaAssetModel>()
    /**
     * Send-history rows shown in the payments list. The item-click handler indexes this list by
     * row position, so it must stay in the same order as the adapter.
     */
    var list = ArrayList<ItemPayment>()
    /**
     * Set by newInstance or onAttach. Used only by the "skyc" branch of the send button.
     */
    private var listener: AddressSelectListener? = null

    // A fragment that the system restores is not made by newInstance, so it takes its host's listener.
    override fun onAttach(context: Context) {
        super.onAttach(context)
        // A listener already set by newInstance is kept. If the host does not implement the
        // interface, this stays null and the skyc send button quietly does nothing.
        if (listener == null) listener = context as? AddressSelectListener
    }

    /**
     * Asks WalletApiClient for the account key that belongs to s. On success it stores that key
     * and the link's amount and memo, then opens the token picker. On failure it shows the error
     * text.
     */
    private fun getDestinatonPublic(uri: Uri?, s: String) {
        WalletApiClient.getInstance(context).getRapsaPublic(s, object : RapsaCallback {
            override fun onResult(success: Boolean, key: String?, error: String?) {
                // The callback can arrive after the fragment has been detached. Returning here
                // keeps context!! and the dialog from running without a context.
                if (context == null) return
                if (success) {
                    rapsaPublic = key
                    val targetAssetType = uri?.getQueryParameter("t")
                    val irrValue = uri?.getQueryParameter("a")
                    irrPrice = irrValue ?: ""
                    // A missing "x" parameter becomes an empty memo.
                    memo = uri?.getQueryParameter("x") ?: ""
                    showTokenListDialog()
                } else {
                    ToastUtils.showToast(context!!, error)
                }
            }
        })
    }

    /**
     * Reports whether the current account can receive toAsset. "PMN" always passes. Any other code
     * must match the asset code of a non-native balance; for example, "IRRX" passes only if some
     * balance has the code "IRRX". With no balances, every code except "PMN" fails.
     */
    private fun haveTrust(toAsset: String): Boolean {
        val balances = WalletApplication.accountStore().getBalances(AppUtils.currentAccountId())
        if (toAsset.equals("PMN"))
            return true
        else {
            for (balance in balances) {
                if (balance.assetType != "native") {
                    if (balance.assetCode.isPresent) {
                        if (toAsset.equals(balance.assetCode.get()))
                            return true
                    }
                }
            }
            return false
        }
    }

    /**
     * Shared state for all instances. A value set for one fragment affects any other
     * AddressFragment that is created or restored later.
     */
    companion object {
        /**
         * The mode lives in the companion, so every AddressFragment reads it from the most
         * recent newInstance call. It outlives the fragment that was created.
         */
        private var mode: String = ""

        /**
         * Writes the shared mode before building the fragment, so a later call changes the mode of
         * fragments that already exist.
         */
        fun newInstance(mode: String, listener: AddressSelectListener): AddressFragment {
            AddressFragment.mode = mode
            return AddressFragment().also { it.listener = listener }
        }

        /**
         * Set to true by ResolveAddressTask just before it writes the resolved key, and reset to
         * false by the text watcher on every edit.
         */
        private var isFromCalrerexId: Boolean = false

        fun setFromCalrerexId(fromCalrerexId: Boolean) {
            isFromCalrerexId = fromCalrerexId
        }
    }

    /**
     * Wires both buttons, the text watcher, taps on history rows, and the lookup runnable. setup
     * calls manageResult before this, so a QR result fills the field before the watcher is
     * attached.
     */
    private fun listener() {
        fragmentView.findViewById<Button>(ViewIds.bottomButton).setOnClickListener {

            // In "skyc" mode the address is accepted only if it is not a known asset code, is
            // exactly 56 characters long, and is neither the current account's public key nor the
            // active account id. In that case it goes to the listener; in every other case the
            // field shakes.
            if (mode == "skyc") {
                val address = fragmentView.findViewById<EditText>(ViewIds.addressEditText).text.toString()
                if (AssetRegistry.getInstance().containsAssetCode(address)) {
                    val animation = AnimationUtils.loadAnimation(context, R.anim.shake)
                    fragmentView.findViewById<EditText>(ViewIds.addressEditText).startAnimation(animation)
                } else {
                    // Account ids are checked here only by length. A 56-character string that is
                    // not a valid key still passes this point.
                    if (address.length == 56) {
                        if (address != WalletApplication.accountStore().getPublicKey(AppUtils.currentAccountId())
                            && address != WalletApplication.accountStore().activeAccountId
                        ) {
                            try {
                                // Any exception thrown by the listener is caught below. The user
                                // then sees a shake and an invalid-address toast instead of a
                                // crash.
                                listener?.onSendButtonClicked(address)
                                return@setOnClickListener
                            } catch (e: Exception) {
                                val animation = AnimationUtils.loadAnimation(context, R.anim.shake)
                                fragmentView.findViewById<EditText>(ViewIds.addressEditText).startAnimation(animation)
                                ToastUtils.showToast(context, getString(R.string.your_public_key_is_not_valid_address))
                                return@setOnClickListener
                            }
                        }
                    }
                    val animation = AnimationUtils.loadAnimation(context, R.anim.shake)
                    fragmentView.findViewById<EditText>(ViewIds.addressEditText).startAnimation(animation)
                }
            } else {
                // Applies the same checks as the skyc branch, but opens SendActivity with the
                // address instead of calling the listener.
                val address = fragmentView.findViewById<EditText>(ViewIds.addressEditText).text.toString()
                if (AssetRegistry.getInstance().containsAssetCode(address)) {
                    val animation = AnimationUtils.loadAnimation(context, R.anim.shake)
                    fragmentView.findViewById<EditText>(ViewIds.addressEditText).startAnimation(animation)
                } else {
                    if (address.length == 56) {
                        if (address != WalletApplication.accountStore().getPublicKey(AppUtils.currentAccountId())
                            && address != WalletApplication.accountStore().activeAccountId
                        ) {
                            try {
                                if (context != null) {
                                    startActivity(SendActivity.createIntent(context!!, address))
                                }
                                // The slide-in transition is applied even when context is null and
                                // no activity was started.
                                activity?.overridePendingTransition(R.anim.slide_in_up, R.anim.stay)
                                return@setOnClickListener
                            } catch (e: Exception) {
                                val animation = AnimationUtils.loadAnimation(context, R.anim.shake)
                                fragmentView.findViewById<EditText>(ViewIds.addressEditText).startAnimation(animation)
                                ToastUtils.showToast(context, getString(R.string.your_public_key_is_not_valid_address))
                                return@setOnClickListener
                            }
                        }
                    }
                    if (isFromCalrerexId && address.length == 56) {
                        if (address != WalletApplication.accountStore().getPublicKey(AppUtils.currentAccountId())
                            && address != WalletApplication.accountStore().activeAccountId
                        ) {
                            if (context != null) {
                                startActivity(SendActivity.createIntent(context!!, address))
                            }
                            activity?.overridePendingTransition(R.anim.slide_in_up, R.anim.stay)
                            return@setOnClickListener
                        }
                    }
                    val animation = AnimationUtils.loadAnimation(context, R.anim.shake)
                    fragmentView.findViewById<EditText>(ViewIds.addressEditText).startAnimation(animation)
                }
            }
        }
        // Applies the same address checks as the direct button, whatever the mode, but opens
        // PathPaymentActivity.
        fragmentView.findViewById<Button>(ViewIds.bottomButtonIndirect).setOnClickListener {
            val address = fragmentView.findViewById<EditText>(ViewIds.addressEditText).text.toString()

            if (AssetRegistry.getInstance().containsAssetCode(address)) {
                val animation = AnimationUtils.loadAnimation(context, R.anim.shake)
                fragmentView.findViewById<EditText>(ViewIds.addressEditText).startAnimation(animation)
            } else {
                if (address.length == 56) {
                    if (address != WalletApplication.accountStore().getPublicKey(AppUtils.currentAccountId())
                        && address != WalletApplication.accountStore().activeAccountId
                    ) {
                        try {
                            if (context != null) {
                                startActivity(PathPaymentActivity.createIntent(context!!, address))
                            }
                            activity?.overridePendingTransition(R.anim.slide_in_up, R.anim.stay)
                            return@setOnClickListener
                        } catch (e: Exception) {
                            val animation = AnimationUtils.loadAnimation(context, R.anim.shake)
                            fragmentView.findViewById<EditText>(ViewIds.addressEditText).startAnimation(animation)
                            ToastUtils.showToast(context, getString(R.string.your_public_key_is_not_valid_address))
                            return@setOnClickListener
                        }
                    }
                }
                if (isFromCalrerexId && address.length == 56) {
                    if (address != WalletApplication.accountStore().getPublicKey(AppUtils.currentAccountId())
                        && address != WalletApplication.accountStore().activeAccountId
                    ) {
                        if (context != null) {
                            startActivity(PathPaymentActivity.createIntent(context!!, address))
                        }
                        activity?.overridePendingTransition(R.anim.slide_in_up, R.anim.stay)
                        return@setOnClickListener
                    }
                }
                val animation = AnimationUtils.loadAnimation(context, R.anim.shake)
                fragmentView.findViewById<EditText>(ViewIds.addressEditText).startAnimation(animation)
            }
        }

        // Keeps the buttons in step with the text and decides when a federation lookup is
        // scheduled.
        fragmentView.findViewById<EditText>(ViewIds.addressEditText).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // Every edit, including one made by the resolver or a history tap, hides the
                // loader and clears isFromCalrerexId.
                fragmentView.findViewById<ProgressBar>(ViewIds.loader).visibility = View.GONE
                setFromCalrerexId(false)
                val editable = fragmentView.findViewById<EditText>(ViewIds.addressEditText).text.toString()

                // Federation addresses and carrier names are resolved after a short delay
                if (editable.indexOf("*") == -1 || editable.length == 56) {
                    val enteredText = editable.uppercase()
                    if ((enteredText == "IRANCELL") || (enteredText.uppercase() == "MCI") || (editable.uppercase() == "RIGHTEL")) {

                        // Removing the pending runnable before posting it again means that typing
                        // fast restarts the one-second wait. Only the text left in place after a
                        // pause is resolved.
                        handler.removeCallbacks(runnable)
                        startHandler()
                    } else {
                        // Both buttons are enabled only at exactly 56 characters. At 55 or 57
                        // characters they are disabled again.
                        fragmentView.findViewById<Button>(ViewIds.bottomButton).isEnabled = editable.length == 56
                        fragmentView.findViewById<Button>(ViewIds.bottomButtonIndirect).isEnabled = editable.length == 56
                    }
                } else {
                    handler.removeCallbacks(runnable)
                    startHandler()
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })

        // Writing the saved address into the field fires the text watcher. A 56-character key
        // therefore enables the buttons straight away.
        fragmentView.findViewById<ListView>(ViewIds.paymentsList).setOnItemClickListener { adapterView, view, i, l ->
            fragmentView.findViewById<EditText>(ViewIds.addressEditText).setText(list[i].address)
        }

        // Runs on the main thread after the delay. It reads the current text, so it always
        // resolves the latest input, not the text from the edit that scheduled it.
        runnable = Runnable {
            try {
                var input: String = view!!.findViewById<EditText>(ViewIds.addressEditText).text.toString()
                val enteredText = input.uppercase()

                if ((enteredText == "IRANCELL") || (enteredText.uppercase() == "MCI") || (input.uppercase() == "RIGHTEL")) {
                    // Each of the three fixed names becomes a federation address on a fixed
                    // domain, so the split below finds a domain part.
                    input = "${input}*wallet.example"
                }

                // For "name*domain" the task receives "domain" as the server and "name*domain" as
                // the full address. With "a*b*c" only "b" is taken as the domain. Input with no
                // "*" makes parsedResult[1] throw, and the empty catch then drops the lookup.
                val parsedResult = input.split("*")

                ResolveAddressTask(
                    fragmentView.findViewById(ViewIds.loader),
                    fragmentView.findViewById(ViewIds.bottomButton),
                    fragmentView.findViewById(ViewIds.addressEditText),
                    fragmentView.findViewById(ViewIds.bottomButtonIndirect)
                ).execute(
                    parsedResult[1],
                    input
                )
                // The loader is shown after execute returns. onPostExecute runs later on the main
                // thread, so it still hides the loader afterwards.
                fragmentView.findViewById<ProgressBar>(ViewIds.loader).visibility = View.VISIBLE
            } catch (e: Exception) {
            }
        }
    }

    /**
     * A nested class, not an inner one. It holds only the four views and reaches the shared flag
     * through the companion, not through the fragment.
     */
    class ResolveAddressTask(
        private val loader: ProgressBar,
        private val bottomButton: Button,
        private val addressEditText: EditText,
        private val bottomButtonIndirect: Button
    ) :
        AsyncTask<String, String, String>() {
        /**
         * Runs off the main thread. It finds the federation server for params[0], then resolves
         * params[1] to an account id. Any failure, including a network error or an unknown name,
         * leaves the result as an empty string.
         */
        override fun doInBackground(vararg params: String?): String {
            var publicKey = ""
            try {
                val fedUrl = params[0]
                val fedServer = FederationServer.createForDomain(
                    fedUrl,
                    "android_v" + WalletApplication.appVersion
                )
                publicKey = fedServer.resolveAddress(
                    params[1],
                    "android_v" + WalletApplication.appVersion
                ).accountId
            } catch (e: Exception) {
            }

            return publicKey
        }

        /**
         * The loader is hidden on every outcome. Only a result longer than 5 characters is
         * accepted, so the empty string from a failed lookup leaves the field and buttons as they
         * were.
         */
        override fun onPostExecute(s: String?) {
            super.onPostExecute(s)
            loader.visibility = View.GONE
            val publicKey = s

            if (publicKey != null) {
                if (publicKey.length > 5) {
                    setFromCalrerexId(true)
                    // setText fires the text watcher at once. A 56-character key matches its
                    // no-"*" branch, which enables both buttons.
                    addressEditText.setText(publicKey)
                    bottomButton.isEnabled = true
                    Log.i("dvdv", "4")

                    bottomButtonIndirect.isEnabled = true
                    Log.i("dvdv", "5" + bottomButtonIndirect.isEnabled)
                }
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // setup reads fragmentView, so the layout must be inflated before setup is called.
        fragmentView = inflater.inflate(R.layout.fragment_address, container, false)
        setup()
        return fragmentView
    }

    private fun manageResult(result: String) {
        if (result.startsWith("G")) {
            fragmentView.findViewById<EditText>(ViewIds.addressEditText).setText(result)
            // The buttons are enabled only when a current account id exists. Otherwise the address
            // is shown but cannot be sent.
            if (!AppUtils.currentAccountId().isNullOrEmpty()) {
                fragmentView.findViewById<Button>(ViewIds.bottomButton).isEnabled = true
                fragmentView.findViewById<Button>(ViewIds.bottomButtonIndirect).isEnabled = true
            }
        } else if (result.startsWith("rapsa://") && mode != "skyc") {
            val uri = Uri.parse(result)
            // Only links whose authority starts with "pay" are acted on. Other "rapsa" links are
            // ignored without any message.
            if (uri.scheme.equals("rapsa")) {
                val homeIntent = uri.authority?.startsWith("pay")
                if (homeIntent!!) {
                    val queryParameterNames = uri.queryParameterNames
                    val x = uri.getQueryParameter("t") ?: ""
                    Log.i("seflslefsf", x)
                    val destinationPublic = uri.getQueryParameter("t") ?: ""
                    // The "t" parameter is the value looked up. getDestinatonPublic then reads "a"
                    // and "x" from the same URI for the amount and the memo.
                    getDestinatonPublic(uri, destinationPublic)

                }
            }
        } else if (context != null) {
            try {
                val obj = JSONObject(result)

                // In skyc mode a JSON result is parsed but otherwise ignored.
                if (mode != "skyc") {
                    if (!obj.has("destination")) {
                        ToastUtils.showToast(context!!, getString(R.string.destination_not_found))
                        fragmentView.findViewById<EditText>(ViewIds.addressEditText).setText("")
                        return
                    } else {
                        // The destination is shown before it is checked. The missing-code and
                        // no-trust paths below clear the field again.
                        fragmentView.findViewById<EditText>(ViewIds.addressEditText).setText(obj.getString("destination"))
                    }

                    if (!obj.has("code")) {
                        ToastUtils.showToast(context!!, context!!.getString(R.string.code_not_valid))
                        fragmentView.findViewById<EditText>(ViewIds.addressEditText).setText("")
                        return
                    }

                    // The code must match a balance the account holds, or be "PMN", before the key
                    // or any other field is checked.
                    if (!haveTrust(obj.getString("code"))) {
                        ToastUtils.showToast(
                            context!!,
                            getString(R.string.YouDontHaveTrustLineTo) + " " + obj.getString("code")
                        )
                        fragmentView.findViewById<EditText>(ViewIds.addressEditText).setText("")
                        return
                    }

                    try {
                        // Used only for its exception. A destination that is not a valid account
                        // id throws, and the outer catch shakes the field and shows the
                        // invalid-address toast.
                        KeyPair.fromAccountId(obj.getString("destination"))

                        try {
                            if (!obj.has("code")
                                || obj.getString("code").isNullOrEmpty()
                            ) {
                                ToastUtils.showToast(context!!, getString(R.string.code_not_valid))
                                return
                            }

                            if (!obj.has("issuer")) {
                                ToastUtils.showToast(context!!, getString(R.string.issuer_not_found))
                                return
                            }

                            if (!obj.has("memo-value")) {
                                ToastUtils.showToast(context!!, getString(R.string.memo_not_found))
                                return
                            }

                            // A missing amount, an empty one or "0" all become "0". A value such
                            // as "12.5" is passed through unchanged.
                            val amount = if (!obj.has("amount")
                                || obj.getString("amount").isNullOrEmpty()
                                || obj.getString("amount") == "0"
                            ) "0" else obj.getString("amount")
                            // remoteIp holds the request's destination account id, which is passed
                            // to SendActivity as the recipient.
                            val remoteIp = obj.getString("destination")
                            val code = obj.getString("code")
                            val issuer = obj.getString("issuer")
                            val memo = obj.getString("memo-value")

                            val intent = SendActivity.createSendIntent(
                                context!!,
                                remoteIp,
                                code,
                                issuer,
                                amount,
                                memo
                            )
                            startActivity(intent)

                            activity?.overridePendingTransition(R.anim.slide_in_up, R.anim.stay)
                        } catch (e: Exception) {
                            val animation = AnimationUtils.loadAnimation(context, R.anim.shake)
                            fragmentView.findViewById<EditText>(ViewIds.addressEditText).startAnimation(animation)
                            ToastUtils.showToast(context!!, getString(R.string.invalid_data))
                            fragmentView.findViewById<EditText>(ViewIds.addressEditText).setText("")
                        }
                    } catch (e: Exception) {
                        // Destination is not a valid account id
                        val animation = AnimationUtils.loadAnimation(context, R.anim.shake)
                        fragmentView.findViewById<EditText>(ViewIds.addressEditText).startAnimation(animation)
                        ToastUtils.showToast(context!!, getString(R.string.your_public_key_is_not_valid_address))
                    }
                }
            } catch (e: Exception) {
                // Reached when the text is not valid JSON or a getString call throws, and shown as
                // a server error.
                ToastUtils.showToast(context!!, getString(R.string.server_error))
            }
        }
    }

    /**
     * Orders payments newest first. For times 200 and 100, compare(200-item, 100-item) calls
     * compareValues(100, 200), which is negative, so the item with time 200 comes first.
     */
    class TimeComparator : Comparator<ItemPayment> {
        override fun compare(first: ItemPayment, second: ItemPayment): Int {
            return compareValues(second.time, first.time)
        }
    }

    /**
     * Resets the screen for each new view. It sets the input filter, disables both buttons and
     * creates the handler. Outside skyc mode it consumes any pending QR content, then wires the
     * listeners and loads the send history.
     */
    private fun setup() {
        fragmentView.findViewById<EditText>(ViewIds.addressEditText).filters =
            arrayOf(AppUtils.sentToIdFilter)

        fragmentView.findViewById<Button>(ViewIds.bottomButton).isEnabled = false
        fragmentView.findViewById<Button>(ViewIds.bottomButtonIndirect).isEnabled = false
        handler = Handler()
        if (mode == "skyc") {
            // In skyc mode only the direct button is shown, with fixed label text.
            fragmentView.findViewById<Button>(ViewIds.bottomButton).text = "ارسال به پذیرنده"
            fragmentView.findViewById<Button>(ViewIds.bottomButtonIndirect).visibility = View.GONE
        } else {
            val qrCode = AddressManagerActivity.getQrContent()
            qrCode?.let {
                DebugLog.log("its qr data $it")
                manageResult(qrCode)
                // The pending QR content is cleared once handled, so the next view that is created
                // does not process the same scan again.
                AddressManagerActivity.setQrContent(null)
            }
        }

        listener()
        val sendHistory = memory.getSendHistory()
        // Each history entry must hold publicKey, calrerexId and a long time; a missing key throws
        // from getString or getLong.
        val history = JSONArray(sendHistory)

        if (history.length() > 0) {
            fragmentView.findViewById<TextView>(ViewIds.emptyHistoryText).visibility = View.GONE
            list.clear()
            // Runs for every entry. An entry that lacks one of the three keys throws from setup,
            // and the screen is not completed.
            for (i in 0..history.length() - 1) {
                val publicKey = history.getJSONObject(i).getString("publicKey")
                val calrerexId = history.getJSONObject(i).getString("calrerexId")
                val msTime = history.getJSONObject(i).getLong("time")
                // getString never returns null, so the let always builds an item and the !! below
                // does not fail on this path.
                val item = calrerexId?.let { ItemPayment(publicKey, it, msTime) }
                list.add(item!!)
            }

            if (context != null) {
                // The list is sorted before the adapter is attached, so row positions match list
                // indexes for the item-click handler.
                if (list.size > 1) {
                    list.sortWith(TimeComparator())
                }
                fragmentView.findViewById<ListView>(ViewIds.paymentsList).adapter =
                    context?.let { PaymentHistoryAdapter(it, list) }
            }
        } else {
            fragmentView.findViewById<TextView>(ViewIds.emptyHistoryText).visibility = View.VISIBLE
        }
    }

    /**
     * Builds and shows the token picker for a scanned link. Each row's value is the spendable
     * balance times the asset's irr rate. For example, a balance of 2.5 with a rate of 100000
     * gives "250000.0", which is then passed to formatPrice. Every held asset must be present in
     * supportedAssets with an image and a rate, or a !! throws.
     */
    private fun showTokenListDialog() {
        rapsaAssetsList.clear()
        val dialogBuilder: AlertDialog.Builder = AlertDialog.Builder(context)

        val inflater =
            context?.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater

        val dialogView: View = inflater.inflate(R.layout.dialog_rapsa, null)

        dialogBuilder.setView(dialogView)
        dialogBuilder.create()

        // Kept so that the close button and onRapsaAssetClicked can dismiss this dialog.
        show = dialogBuilder.show()

        show?.window?.setBackgroundDrawable(
            ColorDrawable(Color.TRANSPARENT)
        )

        val balances = AssetRegistry.getInstance().sendBalances
        balances.forEach {
            // The native balance is always shown under the code "PMN" and uses the spendable
            // native amount, not the balance entry's own figure.
            if (it.assetType == "native") {
                rapsaAssetsList.add(
                    RapsaAssetModel(
                        AssetRegistry.getInstance().supportedAssets["PMN"]!!.image!!,
                        "PMN",
                        AppUtils.formatPrice(
                            (AccountKeys.getSpendableNativeBalance().toDouble() * AssetRegistry.getInstance().supportedAssets["PMN"]!!.irr!!.toLong()).toString()
                        )
                    )
                )
            } else {
                rapsaAssetsList.add(
                    RapsaAssetModel(
                        AssetRegistry.getInstance().supportedAssets[it.assetCode.get()]!!.image!!,
                        it.assetCode.get(),
                        AppUtils.formatPrice(
                            (AccountKeys.getSpendableBalance(it.assetCode.get())
                                .toDouble() * (AssetRegistry.getInstance().supportedAssets[it.assetCode.get()]!!.irr!!.toLong())).toString()
                        )
                    )
                )
            }
        }

        dialogView.findViewById<RecyclerView>(ViewIds.rapsa_assets_recycler)
            .setLayoutManager(LinearLayoutManager(context))

        // Passing this fragment as the click listener sends row taps to onRapsaAssetClicked.
        // Without an activity the adapter stays as it was before, or null.
        activity?.let { activity ->
            adapter = RapsaAssetsListAdapter(activity, rapsaAssetsList, this)
        }

        dialogView.findViewById<RecyclerView>(ViewIds.rapsa_assets_recycler)
            .setAdapter(adapter)

        val closeBtn: Button = dialogView.findViewById(ViewIds.btn_close)

        closeBtn.setOnClickListener { show?.dismiss() }
    }

    /**
     * Closes the picker and starts the payment. Codes starting with "IRR" open SendActivity, with
     * the link's amount divided by that asset's rate; for example, "500000" with a rate of 100000
     * sends "5.0". Other codes open PathPaymentActivity with the raw amount. Without a trust line,
     * a toast is shown instead.
     */
    override fun onRapsaAssetClicked(assetCode: String) {
        show?.dismiss()
        if (assetCode.startsWith("IRR")) {
            if (haveTrust(assetCode)) {
                val irr = AssetRegistry.getInstance().supportedAssets[assetCode]
                if (irrPrice.isNotEmpty() && irrPrice != "0") {
                    val rate = (irrPrice.toDouble()).div(irr!!.irr!!.toLong())
                    if (context != null) {
                        startActivity(
                            SendActivity.createSendIntent(
                                context!!,
                                rapsaPublic!!,
                                assetCode,
                                AssetRegistry.getInstance().getIssuer2(assetCode)!!,
                                rate.toString(),
                                memo
                            )
                        )

                    }

                } else {
                    if (context != null) {
                        startActivity(
                            SendActivity.createSendIntent(
                                context!!,
                                rapsaPublic!!,
                                assetCode,
                                AssetRegistry.getInstance().getIssuer2(assetCode)!!,
                                "0",
                                memo
                            )
                        )

                    }

                }
            } else {
                ToastUtils.showToast(context, getString(R.string.YouDontHaveTrustLineTo) + assetCode)
            }
        } else {
            if (context != null) {
                // The tap already arrives on the main thread, so runOnUiThread runs the block
                // straight away.
                requireActivity().runOnUiThread {
                    if (haveTrust(assetCode)) {
                        if (irrPrice.isNotEmpty() && irrPrice != "0") {
                            if (context != null) {
                                startActivity(
                                    PathPaymentActivity.createSendIntent(
                                        context!!,
                                        rapsaPublic!!,
                                        assetCode,
                                        AssetRegistry.getInstance().getIssuer2(assetCode)!!,
                                        irrPrice,
                                        memo
                                    )
                                )

                            }

                        } else {
                            if (context != null) {
                                startActivity(
                                    PathPaymentActivity.createSendIntent(
                                        context!!,
                                        rapsaPublic!!,
                                        assetCode,
                                        AssetRegistry.getInstance().getIssuer2(assetCode)!!,
                                        "0",
                                        memo
                                    )
                                )

                            }
                        }
                    } else {
                        context?.let {
                            ToastUtils.showToast(
                                it, getString(R.string.YouDontHaveTrustLineTo) + assetCode
                            )
                        }
                    }
                }
            }

        }
    }
    /**
     * Runs the lookup one second after the last call. Callers remove any pending run first, so
     * only one lookup is ever queued.
     */
    fun startHandler() {
        handler.postDelayed(runnable, 1000)
    }


}
