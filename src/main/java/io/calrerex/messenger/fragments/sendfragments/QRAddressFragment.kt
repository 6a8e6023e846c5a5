package io.calrerex.messenger.fragments.sendfragments

import android.Manifest
import android.app.AlertDialog
import android.content.Context
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.widget.Button
import android.widget.EditText
import android.widget.RelativeLayout
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.budiyev.android.codescanner.CodeScanner
import com.budiyev.android.codescanner.CodeScannerView
import callbacks.AddressSelectListener
import listeners.RapsaAssetClickListener
import api.RapsaCallback
import io.calrerex.messenger.R
import io.calrerex.messenger.WalletApplication
import io.calrerex.messenger.activities.PathPaymentActivity
import io.calrerex.messenger.activities.SendActivity
import io.calrerex.messenger.adapters.RapsaAssetsListAdapter
import io.calrerex.messenger.helpers.AppUtils
import io.calrerex.messenger.helpers.AssetRegistry
import io.calrerex.messenger.helpers.DebugLog
import io.calrerex.messenger.models.rapsaAssetModel.RapsaAssetModel
import io.calrerex.messenger.views.ToastUtils
import app.network.WalletApiClient
import app.resources4.ViewIds
import app.ui.AccountKeys
import json.JsonRequestBody
import org.calrerex.sdk.KeyPair
import org.calrerex.sdk.responses.AccountResponse

/**
 * Implements RapsaAssetClickListener so that the adapter of the asset dialog can report the chosen
 * row back through onRapsaAssetClicked.
 */
class QRAddressFragment : Fragment(), RapsaAssetClickListener {

    /**
     * Assigned in onCreateView; every view lookup in this class goes through it, so none of them
     * can run before the layout is inflated.
     */
    private lateinit var fragmentView: View
    private var adapter: RapsaAssetsListAdapter? = null
    /**
     * Assigned only inside setup and only when a context exists; onPause, onResume and listeners
     * all use it, so each of them depends on setup having built it.
     */
    private lateinit var codeScanner: CodeScanner
    /**
     * Public key returned by the last successful getRapsaPublic lookup; onRapsaAssetClicked
     * asserts it non-null, so the asset dialog must only be reached after that lookup.
     */
    private var rapsaPublic: String? = null
    /**
     * The asset dialog currently on screen, kept so that both the close button and an asset click
     * can dismiss it.
     */
    private var show: AlertDialog? = null
    /**
     * Rows for the asset dialog; it is cleared each time the dialog is built, so repeated scans do
     * not add duplicate rows.
     */
    private val rapsaAssetsList = ArrayList<RapsaAssetModel>()
    /**
     * Raw "a" parameter of the last pay link; an empty value or "0" makes onRapsaAssetClicked send
     * the amount "0".
     */
    private var irrPrice = ""
    /**
     * Comes from create or onAttach and is used only by the send button in "skyc" mode; when it is
     * null, pressing the button there does nothing.
     */
    private var listener: AddressSelectListener? = null

    // A fragment that the system restores is not made by create, so it takes its host's listener.
    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (listener == null) listener = context as? AddressSelectListener
    }


    /**
     * Asks for the camera only while it is denied; the request goes through the activity with
     * request code 1, so the result arrives at the activity and not here.
     */
    private fun checkPermision() {
        if (ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_DENIED) {
            ActivityCompat.requestPermissions( requireActivity(), arrayOf(Manifest.permission.CAMERA), 1)

        }
    }

    /**
     * Resolves s, the "t" value of a pay link, into a destination key; on success it stores the
     * link values and opens the asset dialog, and on failure it shows the server's message as a
     * toast.
     */
    private fun getDestinatonPublic(uri: Uri?, s: String) {
        WalletApiClient.getInstance(context)
            .getRapsaPublic(s, object : RapsaCallback {
                override fun onResult(success: Boolean, publicKey: String?, message: String?) {
                    if (success) {
                        rapsaPublic = publicKey
                        // The "t" parameter is the value looked up here. irrPrice comes from "a"
                        // and memo from "x"; each is empty if its parameter is missing.
                        val amount = uri?.getQueryParameter("t")
                        irrPrice = uri?.getQueryParameter("a") ?: ""
                        // memo is declared at the end of the class and is read by both send
                        // branches of onRapsaAssetClicked.
                        memo = uri?.getQueryParameter("x") ?: ""
                        // Called only after rapsaPublic, irrPrice and memo are set, so the
                        // dialog's click handler reads the values of this link.
                        showTokenListDialog()

                    } else {
                        ToastUtils.show(requireContext(), message)
                    }
                }

            })

    }

    /**
     * The code "PMN" counts as trusted without checking balances. Otherwise the code must equal
     * a held asset code. With no non-native balances the result is false.
     */
    private fun haveTrust(code: String): Boolean{
        var haveTrust = false
        val balances = WalletApplication.accountStore().getBalances(AppUtils.getAccountId())

        // This shortcut comes after the balances are read, so "PMN" returns true whatever the
        // account holds.
        if (code == "PMN") {
            return true
        }
        // Native balances are skipped because they carry no asset code; the loop stops at the
        // first code that matches, so the result is true as soon as one balance has exactly that
        // code.
        for (asset in balances) {
            if (asset.assetType != "native") {
                if (asset.assetCode.isPresent) {
                    if (code == asset.assetCode.get()) {
                        haveTrust = true
                        break
                    }
                }

            }
        }
        return haveTrust
    }

    private fun listeners(){
        // Only enables or hides the actions according to whether the field is empty; the address
        // itself is checked in the button handlers.
        fragmentView.findViewById<EditText>(ViewIds.addressInput).addTextChangedListener(object : TextWatcher{
            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                // Any non-empty text, even a single character, enables both buttons and shows the
                // actions layout.
                if(s.toString().length > 0){
                    fragmentView.findViewById<Button>(ViewIds.sendButton).isEnabled = true
                    fragmentView.findViewById<Button>(ViewIds.pathPaymentButton).isEnabled = true
                    fragmentView.findViewById<RelativeLayout>(ViewIds.addressActionsLayout).visibility = View.VISIBLE
                }
                else{
                    fragmentView.findViewById<Button>(ViewIds.sendButton).isEnabled = false
                    fragmentView.findViewById<Button>(ViewIds.pathPaymentButton).isEnabled = false
                    fragmentView.findViewById<RelativeLayout>(ViewIds.addressActionsLayout).visibility = View.GONE
                }
            }


        })

        // Tapping the scanner view restarts the preview, which is needed because setup uses
        // ScanMode.SINGLE and scanning stops after one decode.
        fragmentView.findViewById<CodeScannerView>(ViewIds.scannerView).setOnClickListener(View.OnClickListener {
            codeScanner.startPreview()
        })

        // The decode callback is not run on the main thread, so the result is posted to the UI
        // thread before manageResult touches any view.
        codeScanner.setDecodeCallback{

            requireActivity().runOnUiThread(java.lang.Runnable {
                manageResult(it.text)
            })



        }

        // Scanner errors are ignored; the user can only tap the view to start the preview again.
        codeScanner.setErrorCallback{


        }


        fragmentView.findViewById<Button>(ViewIds.sendButton).setOnClickListener {

            val code = fragmentView.findViewById<EditText>(ViewIds.addressInput).text.toString()
            // In "skyc" mode a valid address goes to the listener instead of opening
            // SendActivity. An exception thrown by the listener is shown as an invalid address.
            if(mode == "skyc"){
                // Text equal to a registered asset code is rejected with a shake before the length
                // check, so such a code never counts as an address.
                if (AssetRegistry.getInstance().containsAssetCode(code)) {
                    val shake = AnimationUtils.loadAnimation(context, R.anim.shake)
                    fragmentView.findViewById<EditText>(ViewIds.addressInput).startAnimation(shake)

                }
                else {
                    // The address must be exactly 56 characters and differ from both the stored
                    // public key of the current account id and the current public key. For
                    // example, a 55-character string or the user's own key only shakes; no other
                    // content check happens here.
                    if (code.length == 56 && (code != WalletApplication.accountStore().getPublicKey(AppUtils.getAccountId()) && code != WalletApplication.accountStore().currentPublicKey)) {
                        try {
                            listener?.onSendButtonClicked(code)

                        } catch (e: Exception) {
                            val shake = AnimationUtils.loadAnimation(context, R.anim.shake)
                            fragmentView.findViewById<EditText>(ViewIds.addressInput).startAnimation(shake)
                            ToastUtils.show(context, getString(R.string.your_public_key_is_not_valid_address))
                        }

                    } else {
                        val shake = AnimationUtils.loadAnimation(context,R.anim.shake )
                        fragmentView.findViewById<EditText>(ViewIds.addressInput).startAnimation(shake)

                    }
                }


            }
            else{

                // Outside "skyc" mode the same three checks apply, but a valid address opens
                // SendActivity instead.
                if (AssetRegistry.getInstance().containsAssetCode(code)) {
                    val shake = AnimationUtils.loadAnimation(context, R.anim.shake)
                    fragmentView.findViewById<EditText>(ViewIds.addressInput).startAnimation(shake)

                }
            else {
                if (code.length == 56 && (code != WalletApplication.accountStore().getPublicKey(AppUtils.getAccountId()) && code != WalletApplication.accountStore().currentPublicKey) ) {
                    try {

                        // Any exception while building or starting the intent is shown as an
                        // invalid address together with a shake.
                        startActivity(SendActivity.createIntent(requireContext(), code))
                        activity?.overridePendingTransition(R.anim.slide_in_up, R.anim.stay)

                    } catch (e: Exception) {
                        val shake = AnimationUtils.loadAnimation(context, R.anim.shake)
                        fragmentView.findViewById<EditText>(ViewIds.addressInput).startAnimation(shake)
                        ToastUtils.show(context, getString(R.string.your_public_key_is_not_valid_address))
                    }

                } else {
                    val shake = AnimationUtils.loadAnimation(context,R.anim.shake )
                    fragmentView.findViewById<EditText>(ViewIds.addressInput).startAnimation(shake)

                }
            }
        }
        }

        // Path payment repeats the send checks with no mode test; in "skyc" mode setup hides this
        // button, so it cannot be pressed there.
        fragmentView.findViewById<Button>(ViewIds.pathPaymentButton).setOnClickListener {
            val code = fragmentView.findViewById<EditText>(ViewIds.addressInput).text.toString()
            if (AssetRegistry.getInstance().containsAssetCode(code)) {
                val shake = AnimationUtils.loadAnimation(context, R.anim.shake)
                fragmentView.findViewById<EditText>(ViewIds.addressInput).startAnimation(shake)

            }
           else {
                if (code.length == 56 && (code != WalletApplication.accountStore().getPublicKey(AppUtils.getAccountId()) && code != WalletApplication.accountStore().currentPublicKey) ) {
                    try {

                        // Opens PathPaymentActivity with only the destination; the asset and
                        // amount are not chosen here.
                        startActivity(PathPaymentActivity.createIntent(requireContext(), code))
                        activity?.overridePendingTransition(R.anim.slide_in_up, R.anim.stay)

                    } catch (e: Exception) {
                        val shake = AnimationUtils.loadAnimation(context, R.anim.shake)
                        fragmentView.findViewById<EditText>(ViewIds.addressInput).startAnimation(shake)
                        ToastUtils.show(context, getString(R.string.your_public_key_is_not_valid_address))
                    }

                } else {
                    val shake = AnimationUtils.loadAnimation(context,R.anim.shake )
                    fragmentView.findViewById<EditText>(ViewIds.addressInput).startAnimation(shake)

                }
            }


        }

    }

    // A scanned value is an account id, a rapsa:// payment link or a JSON payment request
    private fun manageResult(resultString: String){
        // A value starting with "G" only fills the field and enables the buttons, with no length
        // check; it is validated later, when a button is pressed.
        if(resultString.startsWith("G")) {

            fragmentView.findViewById<EditText>(ViewIds.addressInput).setText(resultString)
            fragmentView.findViewById<Button>(ViewIds.sendButton).isEnabled = true
            fragmentView.findViewById<Button>(ViewIds.pathPaymentButton).isEnabled = true

        }
        else {

                if(resultString.startsWith("rapsa://") && mode != "skyc") {
                    var uri = Uri.parse(resultString)
                    val isRapsaScheme = uri.scheme?.contains("rapsa")
                    if (isRapsaScheme == true) {
                        val action = uri.authority
                        // The link is handled only when its authority starts with "pay"; any other
                        // authority ends the method without a message.
                        if (action?.startsWith("pay")!!) {
                            val keys = uri.queryParameterNames

                            val amount = uri.getQueryParameter("t")
                            Log.i("seflslefsf", amount ?: "")
                            // A missing "t" parameter is sent to the lookup as an empty string
                            // instead of null.
                            val s = uri.getQueryParameter("t")
                            getDestinatonPublic(uri, s ?: "")
                        }
                    }
                }
                else {
                    // The local copy of context is checked once; if the fragment is detached, the
                    // JSON text is dropped without a message.
                    val context = context
                    if (context != null) {
                        try {
                            // A parse failure, or any other exception that escapes this try, falls
                            // through to the server error toast below.
                            val data = JsonRequestBody(resultString)
                            // "skyc" mode ignores JSON requests entirely and shows nothing.
                            if(mode == "skyc"){
                                return
                            }

                           else if (data.has("destination")) {

                                // The destination is put in the field before any checks run, and
                                // several of the failures below clear it again.
                                fragmentView.findViewById<EditText>(ViewIds.addressInput).setText(data.getString("destination"))
                                if (data.has("code")) {

                                    // The request is refused unless haveTrust accepts its code;
                                    // the field is cleared so no half-filled address remains.
                                    if(!haveTrust(data.getString("code"))) {
                                        ToastUtils.show(context, getString(R.string.YouDontHaveTrustLineTo) + " " + data.getString("code"))
                                        fragmentView.findViewById<EditText>(ViewIds.addressInput).setText("")
                                        return

                                    } else {
                                        var validKey = true

                                        try {
                                            // Used only as a check: any exception from building
                                            // the key pair marks the destination as invalid.
                                            KeyPair.fromAccountId(data.getString("destination"))
                                        } catch (e: Exception) {
                                            validKey = false

                                        }


                                        if (validKey) {
                                            try {
                                                if (data.has("code")) {
                                                    if (data.getString("code").isNotEmpty()) {

                                                        // "issuer" and "memo-value" are both required, while
                                                        // "amount" is optional.
                                                        if (data.has("issuer")) {

                                                            if (data.has("memo-value")) {
                                                                val amount :String
                                                                // A missing amount, an empty amount and "0" all
                                                                // become "0"; any other string is passed on
                                                                // unchanged, so "12.5" is sent as "12.5" without
                                                                // parsing.
                                                                if( data.has("amount")){
                                                                    if(data.getString("amount").isNotEmpty()) {
                                                                        if(data.getString("amount")!= "0"){
                                                                            amount = data.getString("amount")
                                                                        }
                                                                        else{
                                                                            amount = "0"
                                                                        }
                                                                    }
                                                                    else{
                                                                        amount = "0"
                                                                    }

                                                                }
                                                                else{
                                                                    amount = "0"

                                                                }
                                                                // The destination, code, issuer and memo come from
                                                                // the JSON as strings; a failure here is caught
                                                                // below and reported as invalid data.
                                                                startActivity(SendActivity.createSendIntent(context, data.getString("destination"), data.getString("code"), data.getString("issuer"), amount , data.getString("memo-value")))
                                                                activity?.overridePendingTransition(R.anim.slide_in_up, R.anim.stay)

                                                            }else{
                                                                ToastUtils.show(context, getString(R.string.memo_not_found))

                                                            }

                                                        } else {
                                                            ToastUtils.show(context, getString(R.string.issuer_not_found))

                                                        }

                                                    } else {
                                                        ToastUtils.show(context, getString(R.string.code_not_valid))

                                                    }


                                                } else {
                                                    ToastUtils.show(context, getString(R.string.code_not_valid))

                                                }
                                                // Every path through this try ends here after one
                                                // toast or one started activity, so the code below
                                                // runs only after an exception.
                                                return
                                            } catch (e: Exception) {
                                                // The nested try means a failure while reporting
                                                // invalid data is swallowed, and control falls to
                                                // the invalid-address block below.
                                                try {
                                                    val shake = AnimationUtils.loadAnimation(context, R.anim.shake)
                                                    fragmentView.findViewById<EditText>(ViewIds.addressInput).startAnimation(shake)
                                                    ToastUtils.show(context, getString(R.string.invalid_data))
                                                    fragmentView.findViewById<EditText>(ViewIds.addressInput).setText("")
                                                    return
                                                }
                                                catch (e: Exception){

                                                }



                                            }


                                        }

                                        // Reached for an invalid key, or when reporting invalid data failed
                                        try {
                                            val shake = AnimationUtils.loadAnimation(context, R.anim.shake)
                                            fragmentView.findViewById<EditText>(ViewIds.addressInput).startAnimation(shake)
                                            ToastUtils.show(context, getString(R.string.your_public_key_is_not_valid_address))
                                            return

                                        }
                                        catch (e: Exception){

                                        }

                                    }


                                } else {
                                    // A JSON request with a destination but no "code" is refused
                                    // and the field is cleared.
                                    ToastUtils.show(context, context.getString(R.string.code_not_valid))
                                    fragmentView.findViewById<EditText>(ViewIds.addressInput).setText("")
                                    return

                                }

                            } else {
                                // A JSON request without "destination" is refused and the field is
                                // cleared.
                                ToastUtils.show(context, getString(R.string.destination_not_found))

                                fragmentView.findViewById<EditText>(ViewIds.addressInput).setText("")
                                return
                            }
                        }catch (e: Exception){

                        }

                        // Reached only when an exception escaped the try above, or when a
                        // swallowed failure of the invalid-address block fell through, since every
                        // other JSON path returns first.
                        ToastUtils.show(context, getString(R.string.server_error))

                    }

                }

                }




    }

    companion object{
        /**
         * Lives in the companion, so one create call changes the mode of every instance; it resets
         * to empty when the process restarts, and restored fragments then run in the default mode.
         */
        private var mode: String = ""

        /**
         * Stores mode for all instances and gives the listener to the new fragment only.
         */
        fun create(mode: String, listener: AddressSelectListener): QRAddressFragment {
             Companion.mode = mode
            return QRAddressFragment().also { it.listener = listener }

        }
    }

    private fun setup(){

        val context = context
        if (context != null) {
            // The scanner is built only when a context exists; without one, codeScanner stays
            // unassigned and the call to listeners below would fail on it.
            codeScanner = CodeScanner(context, fragmentView.findViewById<CodeScannerView>(ViewIds.scannerView))
            codeScanner.setCamera(-1)
            codeScanner.setFormats(CodeScanner.ALL_FORMATS)
            codeScanner.setAutoFocusMode(com.budiyev.android.codescanner.AutoFocusMode.SAFE)
            // SINGLE mode stops scanning after one decode, which is why tapping the scanner view
            // and onResume restart the preview.
            codeScanner.setScanMode(com.budiyev.android.codescanner.ScanMode.SINGLE)
            codeScanner.setAutoFocusEnabled(true)
            codeScanner.setFlashEnabled(false)
        }

        // "skyc" mode relabels the send button and hides path payment, so the listener is the only
        // target there.
        if(mode == "skyc"){
            fragmentView.findViewById<Button>(ViewIds.sendButton).setText(context?.getResources()?.getString(R.string.send_to_merchant))
            fragmentView.findViewById<Button>(ViewIds.pathPaymentButton).visibility = View.GONE
        }
        // Must run after the scanner exists, because it registers the decode and error callbacks
        // on codeScanner.
        listeners()

    }

    /**
     * Builds the asset picker shown after a pay link resolves, with one row per send balance
     * giving its value converted by the asset's irr rate.
     */
    private fun showTokenListDialog() {

        rapsaAssetsList.clear()


        val getDialog = AlertDialog.Builder(context)
        val li =
            context?.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater

        val promptView: View = li.inflate(R.layout.dialog_rapsa, null)

        getDialog.setView(promptView)
        getDialog.create()


        // show() returns the dialog that is displayed; its window gets a transparent background so
        // that only the inflated layout's own background is visible.
        show = getDialog.show()
        show?.window?.setBackgroundDrawable(
            ColorDrawable(Color.TRANSPARENT)
        )


        // Each entry of sendBalances becomes one row, in the same order.
        val currencyList: MutableList<org.stellar.sdk.responses.AccountResponse.Balance> = AssetRegistry.getInstance().sendBalances
        for (reference in currencyList) {
            // The native balance is shown as "PMN" using the image and rate of that registry
            // entry. The rate is truncated to a Long before multiplying, so a spendable balance of
            // 2.5 and a rate of 1000 give 2500.0 before formatting.
            if (reference.assetType == "native") {
                rapsaAssetsList.add(
                    RapsaAssetModel(
                        AssetRegistry.getInstance().supportedAssets["PMN"]?.image!!,
                        "PMN",
                        AppUtils.formatAmount(
                            (AccountKeys.getSpendableNativeBalance()
                                .toDouble() * AssetRegistry.getInstance().supportedAssets["PMN"]?.irr?.toLong()!!).toString()
                        )

                        )

                )

            } else {

                // A non-native row is keyed by its asset code; that code must have a
                // supportedAssets entry with an image and an irr rate, because both are asserted
                // non-null.
                rapsaAssetsList.add(

                    RapsaAssetModel(
                            AssetRegistry.getInstance().supportedAssets[reference.assetCode.get()]?.image!!,
                        reference.assetCode.get(),
                        AppUtils.formatAmount(
                            (AccountKeys.getSpendableBalance(reference.assetCode.get())
                                .toDouble() * AssetRegistry.getInstance().supportedAssets[reference.assetCode.get()]?.irr?.toLong()!!).toString()

                        )
                    )
                )
            }
        }

        val mainListView =
            promptView.findViewById<View>(ViewIds.rapsa_assets_recycler) as RecyclerView

        val layoutManager =
            LinearLayoutManager(context)
        mainListView.layoutManager = layoutManager

        // The adapter receives this fragment as its click listener, which links a row tap to
        // onRapsaAssetClicked.
        adapter =
            RapsaAssetsListAdapter(
                activity!!,
                rapsaAssetsList,
                this
            )




        promptView.findViewById<RecyclerView>(ViewIds.rapsa_assets_recycler).adapter = adapter
        // Closing only dismisses the dialog; the values of the resolved link stay stored for a
        // later choice.
        promptView.findViewById<Button>(ViewIds.btn_close).setOnClickListener { show?.dismiss() }

    }





    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // setup runs right after inflation because it looks up views through fragmentView.
        fragmentView = inflater.inflate(R.layout.fragment_q_r_address, container, false)
        setup()
        return fragmentView
        }
    override fun onPause() {
        // The camera is released on every pause, so another app or screen can use it while this
        // one is in the background.
        codeScanner.releaseResources()
        super.onPause()

    }

    override fun onResume() {
        super.onResume()
        // The preview restarts on every resume, which needs setup to have built codeScanner in
        // onCreateView.
        codeScanner.startPreview()
    }

    /**
     * The camera permission is checked each time the fragment is reported visible and has an
     * application context.
     */
    override fun setUserVisibleHint(isFragmentVisible_: Boolean) {
        super.setUserVisibleHint(isFragmentVisible_)
        if (isFragmentVisible_ && activity?.applicationContext != null) {
            checkPermision()
        }
    }

    /**
     * The dialog is dismissed first. Codes starting with "IRR" go to SendActivity with an amount
     * converted from irrPrice; all other codes go to PathPaymentActivity with irrPrice passed on
     * unconverted.
     */
    override fun onRapsaAssetClicked(assetCode: String) {
        show?.dismiss()
        if(assetCode.startsWith("IRR")) {
            if (haveTrust(assetCode)) {
                val conversionRate = AssetRegistry.getInstance().supportedAssets[assetCode]
                // An empty irrPrice or "0" sends the amount "0"; otherwise the price is divided by
                // the asset's irr rate after truncating that rate to a Long.
                if (irrPrice.isNotEmpty() && irrPrice != "0") {

                    startActivity(
                        SendActivity.createSendIntent(
                            requireContext(),
                            rapsaPublic!!,
                            assetCode,
                            AssetRegistry.getInstance().getIssuer2(assetCode)!!,
                            (irrPrice.toDouble()/ conversionRate?.irr!!.toLong()).toString(),
                            memo
                        )
                    )
                } else {
                    startActivity(
                        SendActivity.createSendIntent(
                            requireContext(),
                            rapsaPublic!!,
                            assetCode,
                            AssetRegistry.getInstance().getIssuer2(assetCode)!!,
                            "0",
                            memo
                        )
                    )

                }
            } else {
                // A missing trust line only shows a toast; the stored link values stay set.
                ToastUtils.show(requireContext(), getString(R.string.YouDontHaveTrustLineTo) + assetCode)
            }
        }
        else{
            DebugLog.log("1")

            context?.let {

                DebugLog.log("2")

                // runOnUiThread runs the block at once when called on the main thread and posts it
                // otherwise.
                requireActivity().runOnUiThread(java.lang.Runnable {
                DebugLog.log("3")
                if (haveTrust(assetCode)) {
                DebugLog.log("4")


                // Unlike the "IRR" branch, irrPrice is passed unchanged, with no division by a
                // rate.
                if (irrPrice.isNotEmpty() && irrPrice != "0") {
                DebugLog.log("pub" + rapsaPublic)

                startActivity(
                PathPaymentActivity.createSendIntent(
                requireContext(),
                rapsaPublic!!, assetCode, AssetRegistry.getInstance().getIssuer2(assetCode)!!,
                irrPrice,
                    memo
                )
                )
                } else {
                DebugLog.log("5")
                startActivity(
                PathPaymentActivity.createSendIntent(
                requireContext(),
                rapsaPublic!!, assetCode, AssetRegistry.getInstance().getIssuer2(assetCode)!!, "0",
                    memo

                )
                )

                }
                } else {
                ToastUtils.show(requireContext(), getString(R.string.YouDontHaveTrustLineTo) + assetCode)
                }
                })


        }
    }




    }
    /**
     * Set from the "x" parameter in getDestinatonPublic and passed to both send intents; it keeps
     * its last value until the next successful lookup.
     */
    private var memo = ""

}
