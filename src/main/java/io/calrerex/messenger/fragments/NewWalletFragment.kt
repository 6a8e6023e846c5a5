/*
 * Drives the wallet home screen: it loads the current account from the network, merges its
 * balances with the server's lists of supported assets and NFT assets, and shows the result in a
 * RecyclerView with a tokens tab and an NFT tab. Data flows from getAccountFirst, which saves
 * balances and then calls loadSupportedAssets, into the shared map, and from there through
 * updateAdapter and convertBalanceToSupportedAsset into assetsList, the list the adapter holds by
 * reference. Adding or removing a trustline starts at a confirmation dialog and goes either to a
 * locally signed change-trust task or to createTxAndSendForSign, which hands the built transaction
 * to WaitingDialogHelper; both paths end by reloading balances. The fragment also shows pending
 * notifications, merchant signer rules, a receive QR dialog and a mnemonic backup flow whose
 * dialog fields must be assigned before the permission callbacks read them.
 */
package io.calrerex.messenger.fragments

import org.json.JSONObject
import org.json.JSONException
import android.Manifest
import android.app.Activity
import android.app.AlertDialog as PlatformAlertDialog
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.method.LinkMovementMethod
import android.text.method.ScrollingMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.webbridge.CurveCallback
import app.webbridge.WebViewKeyExchange
import app.ui.AccountKeys
import app.ui.NetworkChecker
import app.ui.StatusBarHelper
import com.bumptech.glide.Glide
import com.facebook.shimmer.ShimmerFrameLayout
import com.github.abdularis.civ.CircleImageView
import com.google.gson.Gson
import com.google.zxing.BarcodeFormat
import com.google.zxing.WriterException
import com.journeyapps.barcodescanner.BarcodeEncoder
import listeners.SendReceiveButtonListener
import callbacks.AccountResponseCallback
import listeners.MenuCallback
import listeners.TabListener
import hb.BottomSheetClickListener
import hb.MnemonicListener
import api.ResponseCallback
import hb.RefreshTokenCallback
import hb.SubmitTransactionListener
import hb.TokenInfoCallback
import hb.TransactionResultCallback
import hb.TrustlineListener
import listeners.GuidanceListener
import callbacks.PhraseViewCallback
import styling.ButtonStyler
import io.calrerex.messenger.R
import io.calrerex.messenger.WalletApplication
import io.calrerex.messenger.activities.AddressManagerActivity
import io.calrerex.messenger.activities.ChangeNetworkActivity
import io.calrerex.messenger.activities.CreateAccountInfoActivity
import io.calrerex.messenger.activities.DirectDebitActivity
import io.calrerex.messenger.activities.MnemonicActivity
import io.calrerex.messenger.activities.ReceiveActivity
import io.calrerex.messenger.activities.StellarAddressActivity
import io.calrerex.messenger.activities.TokenDetailsActivity
import io.calrerex.messenger.activities.WalletManagerActivity
import io.calrerex.messenger.activities.WebViewActivity
import io.calrerex.messenger.activities.exchange.ExchangeActivity
import io.calrerex.messenger.activities.irt.IRTIntroActivity
import io.calrerex.messenger.activities.irt.IrtTokenWalletActivity
import io.calrerex.messenger.activities.kyc.KycActivity
import io.calrerex.messenger.activities.kyc.SelectSegmentActivity
import io.calrerex.messenger.adapters.AssetsRecyclerViewAdapter
import io.calrerex.messenger.adapters.TokenInfoAdapter
import io.calrerex.messenger.helpers.ReserveConfig
import io.calrerex.messenger.helpers.AnalyticsLogger
import io.calrerex.messenger.helpers.AppUtils
import io.calrerex.messenger.helpers.AssetRegistry
import io.calrerex.messenger.helpers.BlurMenuHelper
import io.calrerex.messenger.helpers.DebugLog
import io.calrerex.messenger.helpers.EncryptedFileStore
import io.calrerex.messenger.helpers.InvoiceItem
import io.calrerex.messenger.helpers.MnemonicCheckDialog
import io.calrerex.messenger.helpers.SettingsHelper
import io.calrerex.messenger.helpers.StorageHelper
import io.calrerex.messenger.helpers.WaitingDialogHelper
import io.calrerex.messenger.models.AssetsResponse
import io.calrerex.messenger.models.DeepLinkManagerCalrerex
import io.calrerex.messenger.models.HorizonException
import io.calrerex.messenger.models.MinimumBalance
import io.calrerex.messenger.models.SharedPreferencesHandler
import io.calrerex.messenger.models.SupportedAsset
import io.calrerex.messenger.models.SupportedAssetType
import io.calrerex.messenger.models.merchant.MerchantData
import io.calrerex.messenger.models.pendingNotification.PendingNotificationData
import io.calrerex.messenger.models.portfo.PortfoValueResponse
import io.calrerex.messenger.models.tokenInfoRequest.TokenInfoData
import io.calrerex.messenger.remote.SupportedAssetsApi
import io.calrerex.messenger.views.ToastUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.calrerex.sdk.Asset
import org.calrerex.sdk.AssetTypeNative
import org.calrerex.sdk.ChangeTrustAsset
import org.calrerex.sdk.ChangeTrustOperation
import org.calrerex.sdk.KeyPair
import org.calrerex.sdk.PaymentOperation
import org.calrerex.sdk.SetOptionsOperation
import org.calrerex.sdk.StrKey
import org.calrerex.sdk.Transaction
import org.calrerex.sdk.TransactionCallback
import org.calrerex.sdk.requests.AccountsRequestBuilder
import org.calrerex.sdk.responses.AccountResponse
import org.stellar.sdk.responses.AccountResponse.Balance
import org.calrerex.sdk.responses.SubmitTransactionResponse
import app.network.ApiClient
import app.network.HorizonClient
import app.network.WalletApiClient
import callbacks.AccountCallback
import callbacks.MerchantInfoCallback
import rb.OkListener
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import security.crypto.KeyStoreHelper

class NewWalletFragment : Fragment(), TrustlineListener, TransactionCallback, GuidanceListener,
        TabListener, MnemonicListener, AssetsRecyclerViewAdapter.ImgInfoClickListener,
        AssetsRecyclerViewAdapter.SendClickListener, MenuCallback, SendReceiveButtonListener, OkListener,
        BlurMenuHelper.OnClosedListener, PhraseViewCallback {


    /**
     * Request code for the storage permission request; onRequestPermissionsResult acts only on
     * results carrying this value, and showDialogSaveMnemonic passes it through checkPermission.
     */
    val rcPermission = 100
    /**
     * Request code for WalletManagerActivity launched from the removal dialog; onActivityResult
     * matches it to continue removing the trustline held in the fields below.
     */
    private var REMOVE_TRUST_REQUEST_CODE = 446
    /**
     * asset, code, name, link and limit hold the trustline chosen for removal between
     * changeTrustline and onActivityResult; the removal path reads asset, limit and code with !!,
     * so changeTrustline must have set them first.
     */
    var asset: Asset? = null

    var code: String? = null
    private var name: String? = null
    private var link: String? = null
    var limit: String? = null

    /**
     * Root view inflated in onCreateView; every findViewById in this class goes through it, so any
     * method that touches it must not run before onCreateView.
     */
    lateinit var fragmentView: View

    /**
     * Save-mnemonic dialog, assigned only by showDialogSaveMnemonic; checkPermission and the
     * permission result dismiss it, so they rely on that dialog having been shown first.
     */
    lateinit var show: AlertDialog

    /**
     * Checkbox of the save-mnemonic dialog; a denied permission unchecks it, which also disables
     * the save button through the listener set in showDialogSaveMnemonic.
     */
    lateinit var cb_deviceStorage: CheckBox

    /**
     * Created by bindAdapter during setupUI; the null-safe calls elsewhere cover callbacks that
     * arrive before that.
     */
    var adapter: AssetsRecyclerViewAdapter? = null
    /**
     * Preferences wrapper consulted for the network choice, tokens, language and one-time flags;
     * comparing network with LIVE picks the token and branch in most network calls.
     */
    var memory = SharedPreferencesHandler(context)

    /**
     * Records which button started the receive flow so onOk can reopen it: true for the receive
     * button, false for buy, and null when neither was pressed, in which case onOk does nothing.
     */
    private var isFromReceiveBtn: Boolean? = null

    /**
     * Guards showDialogReceive against stacking dialogs; set when the dialog opens and cleared by
     * its dismiss listener.
     */
    var isShow = false

    /**
     * 0 selects the tokens tab and 1 the NFT tab; updateAdapter branches on it, and the adapter
     * gets the same value on creation and on each tab switch.
     */
    private var tabSelectedIndex = 0

    /**
     * Supported assets keyed as AppUtils.toAssetMap returns them, with NFT entries merged in; it
     * is the lookup table for convertBalanceToSupportedAsset and the source of the not-held list.
     */
    private var map: HashMap<String, SupportedAsset> = HashMap()
    /**
     * Cache of the last NFT asset response, merged back into map on a plain refresh and cleared
     * before each refetch.
     */
    private var nft_map: HashMap<String, SupportedAsset> = HashMap()

    /**
     * Backing list of the adapter, passed by reference in bindAdapter; updateAdapter clears and
     * refills this same instance, so assigning a new list would leave the adapter showing the old
     * one.
     */
    private var assetsList = ArrayList<Any>()

    /**
     * Context captured in onCreateView; many calls dereference it with !!, so they assume the view
     * has been created.
     */
    private var ctx: Context? = null


    companion object {
        /**
         * Static, so whoever registers it is notified when the account header (lin_show) is
         * tapped, including on a fragment created later by newInstance.
         */
        var bottomSheetClickListener: BottomSheetClickListener? = null

        /**
         * When true and StorageHelper.isStorageManager() holds, onResume reopens the save-mnemonic
         * dialog; showDialogSaveMnemonic resets it to false.
         */
        var isGetPermissionFromSetting = false

        /**
         * Request code for WalletManagerActivity when the user asks to view the phrase;
         * onActivityResult then opens MnemonicActivity with the returned mnemonic and passphrase.
         */
        private var DISPLAY_MNEMONIC_REQ = 834

        fun newInstance() = NewWalletFragment()

        fun setOnBottomSheetClickListener(bottomSheetClickListener: BottomSheetClickListener) {
            this.bottomSheetClickListener = bottomSheetClickListener
        }

    }

    override fun onClosed() {
    }

    fun filterWithTabs() {
    }

    /**
     * Builds the adapter over assetsList with this fragment as every listener and the current tab,
     * and attaches a vertical LinearLayoutManager; an empty portfolio value is pushed so the
     * header starts blank until getPortfoValue reports.
     */
    private fun bindAdapter() {
        adapter = AssetsRecyclerViewAdapter(requireActivity(), this, assetsList, this, this, this,
                this, tabSelectedIndex)
        adapter!!.setOnLearnMoreButtonListener(object : AssetsRecyclerViewAdapter.LearnMoreListener {
        })
        adapter?.setOnImgInfoListener(this)
        adapter?.setOnSendBtnListener(this)

        fragmentView.findViewById<RecyclerView>(R.id.rv).adapter = adapter
        fragmentView.findViewById<RecyclerView>(R.id.rv).layoutManager = LinearLayoutManager(context)
        adapter?.updatePortfoValue("")
    }

    /**
     * Result of a transaction submission: while the fragment is attached it stops the spinner on
     * the UI thread and shows the message as an error when it is non-empty.
     */
    override fun callback(codes: SubmitTransactionResponse.Extras.ResultCodes?, message: String?) {
        if (isAdded)
            requireActivity().runOnUiThread {
                requireActivity().runOnUiThread {
                    context?.let {
                        stopLoading()
                        if (!message.isNullOrEmpty()) {
                            ToastUtils.showError(it, message)
                        }
                    }
                }
            }

    }

    /**
     * Entry point from the adapter for adding or removing a trustline, run on the UI thread.
     * Removal stores the choice in fields because the flow continues in onActivityResult after
     * WalletManagerActivity returns; adding shows the spinner and fetches the token's fee info
     * before the confirmation dialog opens.
     */
    override fun changeTrustline(asset: Asset, remove: Boolean, code: String, name: String, link: String, limit: String, fee: String) {
        if (remove) {
            requireActivity().runOnUiThread {
                if (context != null) {
                    this.asset = asset
                    this.code = code
                    this.name = name
                    this.link = link
                    this.limit = limit

                    showDialogTrustlineRemove(asset, remove, code, name, link, limit)
                }
            }
        } else {
            requireActivity().runOnUiThread {
                if (context != null) {
                    startLoading(true)

                    getTokensInfoRequest(asset, remove, code, name, link, limit)
                }
            }
        }
    }

    /**
     * Fetches fee lines for the token. On success the dialog gets the info list and
     * fee_destination, or an empty destination when absent. On failure the dialog still opens,
     * with no info and no destination, only when AssetRegistry holds no fee for the code; when a
     * fee is registered the spinner stops and a server error shows instead.
     */
    private fun getTokensInfoRequest(asset: Asset, remove: Boolean, code: String, name: String, link: String, limit: String) {
        WalletApiClient.getInstance(activity).getTrustlineInfo(object : TokenInfoCallback {
            override fun onResult(isOk: Boolean, data: TokenInfoData?, errorText: String?) {
                if (isOk) {
                    showDialogTrustline(asset, remove, code, name, link, limit, data?.info, data?.data?.fee_destination ?: "")
                } else {
                    val fee = AssetRegistry.getInstance().getFee(code)

                    if (fee.isNullOrEmpty()) {
                        showDialogTrustline(asset, remove, code, name, link, limit, ArrayList(), "")
                    } else if (context != null) {
                        requireActivity().runOnUiThread {
                            stopLoading()
                            ToastUtils.showError(context, getString(R.string.server_error))
                        }
                    }
                }
            }
        }, code)


    }

    /**
     * Returns true as soon as any balance has asset code SKYC; native balances carry no code and
     * are skipped. The array must be non-null, since !! throws otherwise. getAccountFirst uses the
     * result as one of its three readiness conditions.
     */
    private fun checkBalanceAssetCode(balanceArray: Array<Balance>?): Boolean {

        balanceArray!!.forEach {
            if (it.assetCode.isPresent) {
                if (it.assetCode.get() == "SKYC") {
                    return true
                }
            }
        }
        return false
    }

    /**
     * Shows loading feedback on the UI thread. When supported assets are registered and the
     * adapter exists, b=false only clears the portfolio value while b=true shows the pb_main
     * spinner; with no registered assets or no adapter the spinner shows whatever b is. Example:
     * on a first launch with an empty registry, startLoading(false) from setupUI still shows the
     * spinner.
     */
    fun startLoading(b: Boolean) {
        requireActivity().runOnUiThread {
            if (context != null) {

                if (!AssetRegistry.getInstance().supportedAssets.isNullOrEmpty() && adapter != null) {
                    if (!b)
                        adapter?.updatePortfoValue("")
                    else
                        fragmentView.findViewById<ProgressBar>(R.id.pb_main)?.visibility = View.VISIBLE
                } else {
                    fragmentView.findViewById<ProgressBar>(R.id.pb_main)?.visibility = View.VISIBLE
                }


            }
        }
    }

    /**
     * Hides pb_main, skipped when detached; callers invoke it freely even when no spinner was
     * started.
     */
    fun stopLoading() {
        if (context != null) {
            requireActivity().runOnUiThread {
                fragmentView.findViewById<ProgressBar>(R.id.pb_main)?.visibility = View.GONE
            }
        }
    }

    /**
     * Runs from onCreateView after the inflate and must stay after it, because every step reads
     * fragmentView.
     */
    private fun setupUI() {

        AnalyticsLogger.logWalletTab(context)

        // Prepares stored curve keys for the current account before the UI work; see
        // convertToCurve.
        convertToCurve()
        val btn_send = fragmentView
                .findViewById<Button>(R.id.btn_send)

        // Merchant accounts get a disabled send button; manageSendButton later changes only
        // clickability and colour, not isEnabled.
        btn_send.isEnabled = !WalletApplication.walletStore().isMerchant(AppUtils.ca())

        // Shows the what's-new dialog once per app version and only after a PIN exists;
        // dialogNewVersionInfo records the version so later launches skip it.
        if (memory.versionShowed != WalletApplication.appVersion && WalletApplication.getUserSession().pin != null) {
            dialogNewVersionInfo()
        }

        // Live network uses the wallet header colour and shows the account value and address row;
        // the test network uses red and hides both.
        if (AppUtils.isLiveNetwork()) {
            fragmentView.findViewById<LinearLayout>(R.id.headerTittleSendTransaction)?.setBackgroundResource(R.color.header_wallet_color)
            fragmentView.findViewById<TextView>(R.id.tv_account_value)?.visibility = View.VISIBLE
            fragmentView.findViewById<LinearLayout>(R.id.lin_show)?.visibility = View.VISIBLE

        } else {
            fragmentView.findViewById<LinearLayout>(R.id.lin_show)?.visibility = View.GONE
            fragmentView.findViewById<LinearLayout>(R.id.headerTittleSendTransaction)?.setBackgroundResource(R.color.red)
            fragmentView.findViewById<TextView>(R.id.tv_account_value)?.visibility = View.GONE
        }

        // On the first call bindAdapter has not run yet, so the adapter is null and startLoading
        // shows the spinner.
        startLoading(false)

        bindAdapter()



        // With no stored accounts the address row is hidden; otherwise it shows the stored phone
        // number, or else the first eight characters of the account id plus an ellipsis, so an id
        // starting GABCDEFGH shows as GABCDEFG... .
        if (memory.accountList.isEmpty()) {
            fragmentView.findViewById<LinearLayout>(R.id.lin_show)?.visibility = View.GONE
        } else {

            val phone = WalletApplication.walletStore().getPhone(AppUtils.ca())

            if (phone.isNullOrEmpty()) {

                fragmentView.findViewById<TextView>(R.id.addrshow)?.text = AppUtils.ca()
                        .subSequence(0, 8).toString() + "..."
            } else {
                fragmentView.findViewById<TextView>(R.id.addrshow)?.text = phone

            }


        }
        // Wires the receive, send, refresh, currency and header handlers; see listeners.
        listeners()
        // The credit info icon opens KYC only when a current account id exists; otherwise it shows
        // the no-account error.
        fragmentView.findViewById<ImageView>(R.id.img_info_credit).setOnClickListener {
            val key = (AppUtils.ca())
            if (!key.isNullOrEmpty()) {
                startActivity(Intent(context, KycActivity::class.java))

            } else {
                context?.let {
                    ToastUtils.showError(it, it.resources.getString(R.string.no_account))
                }

            }
        }

    }

    /**
     * Returns true when the permission is not granted.
     */
    private fun checkHasePermission(permission: String): Boolean {
        // Reads ctx with !!, so it needs onCreateView to have run.
        return ContextCompat.checkSelfPermission(ctx!!, permission) == PackageManager.PERMISSION_DENIED

    }

    /**
     * Fragment-level request, so the result comes back to this fragment's
     * onRequestPermissionsResult rather than only to the activity.
     */
    private fun requestPermission(string: String, requestCode: Int) {
        requestPermissions(arrayOf(string), requestCode)
    }

    /**
     * Only the storage request (rcPermission) is handled: a grant writes the backup file and
     * closes the save dialog, while a denial or an empty result from an interrupted request
     * unchecks the device-storage box.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == rcPermission) {
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                context?.let { saveInFile(it) }
                show.dismiss()
            } else {
                cb_deviceStorage.isChecked = false
            }
        }

    }

    /**
     * Click handlers for the fixed views; each navigation checks that an activity is attached
     * before starting it.
     */
    private fun listeners() {
        fragmentView.findViewById<Button>(R.id.btn_receive_main)?.let {
            it.setOnClickListener {
                val activity = activity

                if (activity != null) {
                    startActivity(ReceiveActivity.createIntent(ctx!!, true))
                    activity.overridePendingTransition(R.anim.slide_in_up, R.anim.stay)
                }

            }
        }

        fragmentView.findViewById<Button>(R.id.btn_send)?.let {
            it.setOnClickListener {
                val activity = activity
                if (activity != null) {
                    startActivity(StellarAddressActivity.createSendIntent(it.context))
                    activity.overridePendingTransition(R.anim.slide_in_up, R.anim.stay)
                }

            }
        }

        // Pull to refresh clears the portfolio value and reloads with b=true, which lets
        // loadSupportedAssets refetch NFT assets.
        fragmentView.findViewById<SwipeRefreshLayout>(R.id.swipe_refresh)?.let {
            it.setOnRefreshListener {
                adapter?.updatePortfoValue("")
                getAccountFirst(true)
            }
        }


        // Opens the IRT wallet when the registry already has the IRT asset, otherwise the IRT
        // intro screen.
        fragmentView.findViewById<ImageView>(R.id.img_currency)?.let {
            it.setOnClickListener {
                WalletApplication.walletStore()

                if (AssetRegistry.getInstance().hasAsset("IRT")) {
                    ctx?.let { context ->
                        activity?.startActivity(IrtTokenWalletActivity.createIntent(context))
                    }
                } else {
                    ctx?.let { context ->
                        activity?.startActivity(IRTIntroActivity.createIntent(context))
                    }
                }

            }
        }
        // Header tap forwards to the static bottom-sheet listener, if one is registered.
        fragmentView.findViewById<LinearLayout>(R.id.lin_show)?.let {
            it.setOnClickListener {
                bottomSheetClickListener?.onClick()
            }
        }
    }




    /**
     * Makes sure curve key material exists for the current account. When the key-exchange store
     * has nothing saved for it, a web view is set up and init receives the decoded account id and
     * decoded secret seed; onKeysReady saves the exchange's own publicKey and privateKey
     * properties under the first keystore alias. Exceptions thrown while setting this up are only
     * logged.
     */
    private fun convertToCurve() {
        if (memory.accountList.isNotEmpty()) {
            try {

                if (!WebViewKeyExchange.getInstance(ctx!!).hasSavedKeys(AppUtils.ca())) {
                    WebViewKeyExchange.getInstance(ctx).setupWebView { keyExchange ->
                        val seed = StrKey.decodeStellarSecretSeed(AccountKeys.getSecretSeed2(ctx!!))
                        keyExchange.init(StrKey.decodeStellarAccountId(AppUtils.ca()), seed, object : CurveCallback {
                            override fun onKeysReady(bs1: ByteArray, bs2: ByteArray) {
                                keyExchange.saveKeys(AppUtils.ca(), keyExchange.publicKey, keyExchange.privateKey,
                                        KeyStoreHelper(context!!).listAliases().first())
                                if (context != null) {
                                    DebugLog.log("curve saved")
                                }
                            }

                            override fun onError() {
                                context?.let {
                                    ToastUtils.showError(it, getString(R.string.server_error))
                                }
                            }

                        }, AppUtils.ca())
                    }

                }

            } catch (e: Exception) {
                DebugLog.log(e.message)
            }
        }

    }

    /**
     * Turns the account's balances into the rows shown for held assets. Nothing is produced unless
     * the map has a PMN key: then a native row built from that entry comes first, each non-native
     * balance is matched to a map entry, and the native balance fills the first row. Example:
     * balances native 10 and GOLD 5 with map keys PMN and gold give a PMN row with amount 10 and
     * the gold entry with amount 5, then sorted by irr. It also publishes the map to
     * AssetRegistry.
     */
    private fun convertBalanceToSupportedAsset(balances: Array<Balance>, supportedAssetsMap: Map<String, SupportedAsset>): List<SupportedAsset> {
        val supportedAssets = ArrayList<SupportedAsset>()
        if (supportedAssetsMap.size > 0 && supportedAssetsMap.containsKey("PMN")) {
            val paymonSupportedAsset = supportedAssetsMap["PMN"] as SupportedAsset
            // Native row: code PMN with the native asset type, the display name chosen by
            // language, and image, flags and amount copied from the map entry; the amount is
            // overwritten later by the native balance.
            supportedAssets.add(SupportedAsset(
                    0,
                    "PMN",
                    paymonSupportedAsset.image,
                    "",
                    "",
                    if (SettingsHelper.getInstance().isPersian()) "\u067e\u06cc\u0645\u0627\u0646" else "Paymon", "0",
                    paymonSupportedAsset.createdAt
                            ?: "",
                    paymonSupportedAsset.updatedAt
                            ?: "",
                    paymonSupportedAsset.amount,
                    SupportedAssetType.ADDED,
                    AssetTypeNative(), paymonSupportedAsset.whitepaper,
                    paymonSupportedAsset.contract,
                    paymonSupportedAsset.anchor,
                    paymonSupportedAsset.decimal,
                    paymonSupportedAsset.display_refund,
                    paymonSupportedAsset.domain,
                    paymonSupportedAsset.display,
                    paymonSupportedAsset.description,
                    paymonSupportedAsset.irr,
                    paymonSupportedAsset.display_sale,
                    paymonSupportedAsset.display_info,
                    paymonSupportedAsset.divergence_24h,
                    paymonSupportedAsset.display_qr,
                    paymonSupportedAsset.display_trade,
                    "normal",
                    paymonSupportedAsset.display_send,
                    false

            ))

            if (supportedAssets.size > 1)
                supportedAssets.sortWith(object : Comparator<SupportedAsset> {
                    override fun compare(o1: SupportedAsset, o2: SupportedAsset): Int {
                        return o2.amount!!.compareTo(o1.amount!!)
                    }
                })


            if (balances.isNotEmpty()) {
                // Each balance maps to a row or to null; the nulls are dropped by the addAll
                // below.
                val balanceAssetList: List<SupportedAsset?> = balances.map { item ->

                    if (item.assetType != "native") {
                        // First lookup uses the lower-cased code, e.g. balance code GOLD looks up
                        // key gold.
                        val assetCode = item.assetCode.get().lowercase()

                        if (supportedAssetsMap.containsKey(assetCode)) {
                            val supportAsset = supportedAssetsMap[item.assetCode.get().lowercase()]
                            // This branch changes the shared map entry in place, so amount, type
                            // and asset stick to the object that AssetRegistry also receives; it
                            // also skips the display and crowdfunding filter applied in the other
                            // branches.
                            supportAsset!!.amount = item.balance
                            supportAsset.type = SupportedAssetType.ADDED
                            supportAsset.asset = Asset.of(item.asset.get())
                            supportAsset
                        } else {
                            // Second lookup uses the code exactly as written and builds a new row
                            // from the entry, taking issuer, limit and amount from the balance.
                            val supportedCode = item.assetCode.get() as String?
                            if (supportedCode != null) {

                                if (supportedAssetsMap.keys.contains(supportedCode)) {

                                    val supportedAsset = supportedAssetsMap[supportedCode]
                                    SupportedAsset(supportedAsset!!.id,
                                            supportedCode.uppercase(), // code
                                            supportedAsset.image, // image
                                            item.assetIssuer.get(), // issuer
                                            item.limit, // limit
                                            supportedAsset.name, // name
                                            "",
                                            supportedAsset.fee, // fee
                                            "",
                                            item.balance, // amount
                                            SupportedAssetType.ADDED, // type
                                            Asset.of(item.asset.get())
                                            ,
                                            supportedAsset.whitepaper, supportedAsset.contract, supportedAsset.anchor, supportedAsset.decimal, supportedAsset.display_refund, supportedAsset.domain, supportedAsset.display, supportedAsset.description, supportedAsset.irr, supportedAsset.display_sale, supportedAsset.display_info, supportedAsset.divergence_24h, supportedAsset.display_qr, supportedAsset.display_trade, supportedAsset.asset_type, supportedAsset.display_send, supportedAsset.display_share
                                    ).let {
                                        // Rows with display=false or asset_type crowdfunding are
                                        // dropped here and in the issuer-keyed branch below.
                                        if (it.display && it.asset_type != "crowdfunding") it else null
                                    }
                                } else {
                                    // assets of the same code from different issuers are keyed by code plus the issuer's first three characters
                                    if (supportedAssetsMap.keys.contains(supportedCode + item.assetIssuer.get().substring(0, 3))) {
                                        // substring(0, 3) needs an issuer id at least three
                                        // characters long. Example: code USD with an issuer
                                        // starting GAB looks up key USDGAB.
                                        val al = supportedAssetsMap[supportedCode + item.assetIssuer.get().substring(0, 3)]

                                        SupportedAsset(al!!.id,
                                                supportedCode.uppercase(), // code
                                                al.image, // image
                                                item.assetIssuer.get(), // issuer
                                                item.limit, // limit
                                                al.name, // name
                                                "",
                                                al.fee, // fee
                                                "",
                                                item.balance, // amount
                                                SupportedAssetType.ADDED, // type
                                                Asset.of(item.asset.get())
                                                ,
                                                al.whitepaper, al.contract, al.anchor, al.decimal, al.display_refund, al.domain, al.display, al.description, al.irr, al.display_sale, al.display_info, al.divergence_24h, al.display_qr, al.display_trade, al.asset_type, al.display_send, al.display_share
                                        ).let {
                                            if (it.display && it.asset_type != "crowdfunding") it else null
                                        }
                                    } else {
                                        // Codes found under none of the three keys produce no row.
                                        null
                                    }

                                }


                            } else {
                                null
                            }
                        }


                    } else {

                        // Native balance: copies divergence_24h and irr from the PMN entry onto
                        // the first row, ignoring any failure, then sets its amount; returning
                        // null keeps the native balance from being added a second time.
                        try {
                            supportedAssets[0].divergence_24h = supportedAssetsMap.get("PMN".uppercase())!!.divergence_24h
                            supportedAssets[0].irr = supportedAssetsMap.get("PMN".uppercase())!!.irr

                        } catch (e3: Exception) {

                        }

                        supportedAssets[0].amount = item.balance
                        null
                    }
                }



                supportedAssets.addAll(balanceAssetList.filterNotNull())

            }

            // Hands the map, including entries changed above, to AssetRegistry.
            AssetRegistry.getInstance().setSupportedAssets(supportedAssetsMap)
            // Final order is by irr, highest first; comparing o2 to o1 gives the descending order.
            if (supportedAssets.size > 1) {
                supportedAssets.sortWith(object : Comparator<SupportedAsset?> {
                    override fun compare(o1: SupportedAsset?, o2: SupportedAsset?): Int {
                        return o2!!.irr.compareTo(o1!!.irr)
                    }
                })
            }
        }


        return supportedAssets

    }


    /**
     * Fetches the account with a JSON header string and continues in transaction. The live branch
     * sends the live token and platform version, the test branch the test token and app version; a
     * null response ends the flow with no further call.
     */
    private fun getAccount(seed: CharArray, asset: Asset, remove: Boolean, limit: String, assetCode: String, destinationFee: String?) {


        if (memory.network == memory.LIVE) {
            val header = JSONObject()
            try {
                header.put("Content-Type", "application/json")
                header.put("Authorization", memory.loadTokenReal())
                header.put("platform-version", AppUtils.getPlatformVersion(ctx!!))
            } catch (e: JSONException) {
                e.printStackTrace()
            }
            HorizonClient.getAccountTask(object : AccountResponseCallback {
                override fun onAccountResponse(response: AccountResponse?) {

                    if (response != null) {
                        transaction(response, seed, asset, remove, limit, assetCode, destinationFee)
                    }

                }
            }, header.toString()).execute()
        } else {

            val header = JSONObject()
            try {
                header.put("Content-Type", "application/json")
                header.put("Authorization", memory.loadTokenTest())
                header.put("platform-version", WalletApplication.appVersion)

            } catch (e: JSONException) {
                e.printStackTrace()
            }
            HorizonClient.getAccountTask(object : AccountResponseCallback {
                override fun onAccountResponse(response: AccountResponse?) {

                    if (response != null) {
                        transaction(response, seed, asset, remove, limit, assetCode, destinationFee)
                    }

                }
            }, header.toString()).execute()


        }
    }

    /**
     * Submits a change-trust task after checking connectivity. On success it reloads balances,
     * shows the added or removed message, hides the spinner and, after a removal, resets the
     * session's current asset to native. The test branch also reloads the whole account and shows
     * the error text on failure, while the live branch only hides the spinner; without a
     * connection the no-network dialog shows instead.
     */
    fun transaction(response: AccountResponse, seed: CharArray, asset: Asset, remove: Boolean, limit: String, assetCode: String, destinationFee: String?) {

        if (memory.network == memory.LIVE) {
            if (NetworkChecker(ctx!!).isConnected()) {

                // The task receives the seed, the account response, the registry fee for
                // assetCode, this fragment as its result callback, the limit and destinationFee.
                HorizonClient.newChangeTrustTask(object : TransactionResultCallback {
                    override fun onSuccess() {
                        context?.let { context ->
                            reloadDataForAdapter()
                            if (remove) {
                                ToastUtils.showSuccess(context, context.resources.getString(R.string.asset_removed))
                            } else {
                                ToastUtils.showSuccess(context, context.resources.getString(R.string.success_trustline_changed))
                            }

                            stopLoading()
                            if (remove)
                                WalletApplication.getUserSession().apply {
                                    currAssetCode = "native"
                                    currAssetName = "Paymon"
                                    currAssetIssuer = ""
                                }

                        }

                    }

                    override fun onError(error: HorizonException) {

                        if (context != null) {
                            stopLoading()

                        }


                    }

                }, asset, remove, seed, memory, "", ctx!!, response, AssetRegistry.getInstance().getFee(assetCode), this@NewWalletFragment, limit, destinationFee).execute()
            } else {
                NetworkChecker(ctx!!).showNoNetworkDialog()

                stopLoading()
            }
        } else {

            if (NetworkChecker(ctx!!).isConnected()) {


                HorizonClient.newChangeTrustTask(object : TransactionResultCallback {
                    override fun onSuccess() {

                        context?.let { context ->
                            reloadDataForAdapter()
                            if (remove) {
                                ToastUtils.showSuccess(context, context.resources.getString(R.string.asset_removed))
                            } else {
                                ToastUtils.showSuccess(context, context.resources.getString(R.string.success_trustline_changed))
                            }

                            stopLoading()
                            if (remove)
                                WalletApplication.getUserSession().apply {
                                    currAssetCode = "native"
                                    currAssetName = "Paymon"
                                    currAssetIssuer = ""
                                }

                            getAccountFirst(false)

                        }

                    }

                    override fun onError(error: HorizonException) {

                        context?.let { context ->
                            ToastUtils.showError(context, error.message(context))
                            stopLoading()

                        }

                    }
                }, asset, remove, seed, memory, "", ctx!!, response,
                        AssetRegistry.getInstance().getFee(assetCode), this@NewWalletFragment, limit, destinationFee).execute()

            } else {
                NetworkChecker(ctx!!).showNoNetworkDialog()

                stopLoading()
            }
        }

    }

    /**
     * Locally signed path: goes straight to getAccount, which fetches the account and then calls
     * transaction.
     */
    private fun changeTrustLine(seed: CharArray, asset: Asset, remove: Boolean, limit: String, assetCode: String, destinationFee: String?) {

        getAccount(seed, asset, remove, limit, assetCode, destinationFee)

    }

    /**
     * Fetches pending notifications in fa or en and shows them in a dialog when any exist. On 401
     * or 403 it refreshes the token and, after a successful refresh, calls itself again; a failed
     * refresh shows the original error message. Other errors are ignored.
     */
    private fun checkPendingNotification() {
        val lang = if (memory.isFa) "fa" else "en"
        WalletApiClient.getInstance(context).checkPendingNotifications(object : ResponseCallback {
            override fun onResult(isOk: Boolean, list: List<PendingNotificationData>?, message: String, errorCode: Int) {

                if (isOk) {
                    // list is taken as non-null whenever isOk is true; !! throws otherwise.
                    if (list!!.isNotEmpty()) {
                        showFirebasePush(list)
                    }
                } else {
                    if (errorCode == 401 || errorCode == 403) {
                        val activity = activity
                        if (activity != null) {
                            WalletApiClient.getInstance(context).refreshToken(memory.refreshtoken,
                                    memory.loadActivationCodeReal(), AppUtils.ca(), object : RefreshTokenCallback {
                                override fun onSuccess() {
                                    checkPendingNotification()
                                }

                                override fun onFailure() {
                                    ToastUtils.showError(activity, message)
                                }

                            })

                        }
                    }
                }
            }
        }, lang)
    }

    private fun deletePendingNotification() {
        WalletApiClient.getInstance(context).deletePendingNotification()
    }

    /**
     * Locale tag sent to the asset endpoints, unlike the short fa or en code sent with
     * notifications.
     */
    private fun getLang(): String {
        return if (memory.isFa) {
            "fa-IR"
        } else {
            "en-US"
        }
    }

    /**
     * Loads the NFT category of supported assets, on the live network only. A 200 replaces
     * nft_map, merges it into map, republishes map to AssetRegistry and redraws; any other code
     * just stops the spinner, and a failure also shows an error and ends the pull-to-refresh
     * animation.
     */
    private fun loadSupportedNFT() {

        if (memory.network == memory.LIVE) {

                    ApiClient.createService(SupportedAssetsApi::class.java).getAssetsWithQuery(memory.loadTokenReal(), "android_v" + WalletApplication.appVersion, getLang(), "nft", AppUtils.ca())
                            .enqueue(object : Callback<AssetsResponse> {

                                override fun onResponse(call: Call<AssetsResponse>, response: Response<AssetsResponse>) {

                                    try {
                                        Log.i("responsebodydata", response.code().toString())
                                        val gson = Gson()

                                        // The body is serialised back to JSON with Gson only to be
                                        // logged.
                                        var data = gson.toJson(response.body()?.data)


                                        // log the body in chunks of 1000 characters
                                        for (i in 0..data.length / 1000) {


                                            // Chunk i covers [i*1000, min((i+1)*1000, length));
                                            // for 2500 characters the loop runs i=0,1,2 and logs
                                            // 1000, 1000 and 500 characters, while for exactly
                                            // 2000 the last chunk is empty.
                                            var string = data.substring(i * 1000, if ((i + 1) * 1000 > data.length) data.length else (i + 1) * 1000)
                                            Log.i("responsebodydata", string)
                                        }
                                    } catch (e: Exception) {
                                        Log.i("responsebodydata", "error " + e.message)

                                    }




                                    context?.let {


                                        DebugLog.logWithTag("NFTNFT","4")

                                        if (response.code() == 200) {


                                            // Cleared before putAll so NFT entries dropped by the
                                            // server leave the cache.
                                            nft_map.clear()

                                            nft_map.putAll(AppUtils.toAssetMap(response.body()?.data))

                                            DebugLog.logWithTag("NFTNFT",nft_map.keys.size.toString())

                                            map.putAll(nft_map)

                                            DebugLog.logWithTag("NFTNFT",map.keys.size.toString())
                                            AssetRegistry.getInstance().setSupportedAssets(map)
                                            updateAdapter()



                                            stopLoading()


                                        } else {

                                            stopLoading()

                                        }
                                    }
                                }

                                // A failure keeps the previous nft_map; an exception while
                                // reporting it is logged to analytics under the
                                // loadSupportedAssets tag.
                                override fun onFailure(call: Call<AssetsResponse>, t: Throwable) {
                                    context?.let {
                                        try {
                                            DebugLog.log("error assets ; " + t.message)
                                            stopLoading()

                                            ToastUtils.showError(
                                                    it,
                                                    getString(R.string.error_supported_assets_message)
                                            )
                                            fragmentView.findViewById<SwipeRefreshLayout>(R.id.swipe_refresh).isRefreshing = false

                                        } catch (e: Exception) {
                                            AnalyticsLogger.logTryCatch(
                                                    "NewWalletFragment-loadSupportedAssets",
                                                    e.message,
                                                    it
                                            )

                                        }
                                    }
                                }
                            })

        }
    }

    /**
     * True when any stored balance code contains NFT or DRN. Native balances have no code, so
     * get() throws and the catch skips them.
     */
    private fun isExistNftInBalance():Boolean{
        var isExistNftInBalance = false
        WalletApplication.walletStore().getBalances(AppUtils.ca()).forEach {

            try {
                if (it.assetCode.get().contains("NFT") || it.assetCode.get().contains("DRN")) {
                    isExistNftInBalance = true
                }
            }catch (e:Exception){

            }

        }
        DebugLog.log("isExistNftInBalance ${isExistNftInBalance}")
        return isExistNftInBalance
    }

    /**
     * Loads the main supported-asset list and rebuilds the screen. b=true, as on pull to refresh,
     * refetches NFT assets when an NFT balance exists; otherwise cached NFTs are merged back. The
     * portfolio request at the end starts right after the asset request is queued, not after it
     * answers.
     */
    private fun loadSupportedAssets(b: Boolean) {
        stopLoading()

        if (memory.network == memory.LIVE) {
            ApiClient.createService(SupportedAssetsApi::class.java).getAssetsWithQuery(memory.loadTokenReal(), "android_v" + WalletApplication.appVersion, getLang(), "main", AppUtils.ca())
                    .enqueue(object : Callback<AssetsResponse> {

                        override fun onResponse(call: Call<AssetsResponse>, response: Response<AssetsResponse>) {

                            try {
                                Log.i("responsebodydata", response.code().toString())
                                val gson = Gson()

                                var data = gson.toJson(response.body()?.data)


                                for (i in 0..data.length / 1000) {


                                    var string = data.substring(i * 1000, if ((i + 1) * 1000 > data.length) data.length else (i + 1) * 1000)
                                    Log.i("responsebodydata", string)
                                }
                            } catch (e: Exception) {
                                Log.i("responsebodydata", "error " + e.message)

                            }




                            context?.let {

                                if (response.code() == 200) {
                                    manageSendButton()

                                    fragmentView.findViewById<SwipeRefreshLayout>(R.id.swipe_refresh).isRefreshing = false


                                    // updateAdapter runs here with an empty map, which yields an
                                    // empty list until the redraw after the merge below.
                                    map.clear()
                                    updateAdapter()
                                    map.putAll(AppUtils.toAssetMap(response.body()?.data))

                                    // assetCodes is rebuilt as one fixed issuer id followed by the
                                    // issuer of every supported asset.
                                    AssetRegistry.getInstance().assetCodes.clear()
                                    AssetRegistry.getInstance().assetCodes.add("GA7SPNYDYDRT5UZGZ6KI7YUBQI67V25CF3C4VHWTM4JPWB6TQDYAJMKV")
                                    map.values.forEach {
                                        AssetRegistry.getInstance().assetCodes.add(it.issuer)
                                    }
                                    // Diagnostic logging only; native balances fail get() and are
                                    // logged as PMN.
                                    try {

                                        map.keys.forEach {
                                            DebugLog.logWithTag("assetCode",it)
                                        }

                                        WalletApplication.walletStore().getBalances(AppUtils.ca()).forEach {


                                            try {
                                            DebugLog.logWithTag("balanceCode",it.assetCode.get())



                                            } catch (e: Exception) {
                                                DebugLog.logWithTag("balanceCode","PMN")
                                            }
                                        }
                                    }catch (e: Exception) {

                                    }

                                    DebugLog.logWithTag("NFTNFT","$b   ${isExistNftInBalance()}")

                                    // Only a refresh with an NFT balance refetches NFTs, and
                                    // loadSupportedNFT redraws again when it answers; otherwise
                                    // the cached NFT entries are merged so the NFT tab keeps its
                                    // rows.
                                    if (b && isExistNftInBalance()) {
                                        DebugLog.logWithTag("NFTNFT","from refresh")
                                        nft_map.clear()
                                        loadSupportedNFT()


                                    } else {
                                        if (nft_map.isNotEmpty()){
                                            DebugLog.logWithTag("NFTNFT","nft list exist")

                                            map.putAll(nft_map)
                                            updateAdapter()

                                        } else{
                                            updateAdapter()

                                        }
                                    }

                                    stopLoading()
                                    if (map["IRT"] != null) {
                                        if (map["IRT"]?.display_trade == true && map["IRT"]?.display_sale == true && map["IRT"]?.display_refund == true) {
                                            view!!.findViewById<ImageView>(R.id.img_currency).visibility = View.VISIBLE
                                        } else {
                                            view!!.findViewById<ImageView>(R.id.img_currency).visibility = View.VISIBLE


                                        }
                                    }

                                } else {
                                    stopLoading()

                                }
                            }
                        }

                        override fun onFailure(call: Call<AssetsResponse>, t: Throwable) {
                            context?.let {
                                try {
                                    DebugLog.log("error assets ; " + t.message)
                                    stopLoading()

                                    ToastUtils.showError(
                                            it,
                                            getString(R.string.error_supported_assets_message)
                                    )
                                    fragmentView.findViewById<SwipeRefreshLayout>(R.id.swipe_refresh).isRefreshing = false


                                } catch (e: Exception) {
                                    AnalyticsLogger.logTryCatch(
                                            "NewWalletFragment-loadSupportedAssets",
                                            e.message,
                                            it
                                    )

                                }
                            }

                        }
                    })
        } else {
            // Test network: the new list is merged into map without clearing it first, and an
            // empty map after the merge shows an error instead of redrawing.
            ApiClient.createService(SupportedAssetsApi::class.java).getAssetsWithQuery(memory.loadTokenTest(), "android_v" + WalletApplication.appVersion, getLang(), "main", AppUtils.ca())
                    .enqueue(object : Callback<AssetsResponse> {

                        override fun onResponse(call: Call<AssetsResponse>, response: Response<AssetsResponse>) {

                            context?.let {

                                try {
                                    Log.i("responsebodydata", response.code().toString())
                                    val gson = Gson()

                                    var data = gson.toJson(response.body()?.data)


                                    for (i in 0..data.length / 1000) {


                                        var string = data.substring(i * 1000, if ((i + 1) * 1000 > data.length) data.length else (i + 1) * 1000)
                                        Log.i("responsebodydata", string)
                                    }
                                } catch (e: Exception) {
                                    Log.i("responsebodydata", "error " + e.message)

                                }

                                fragmentView.findViewById<SwipeRefreshLayout>(R.id.swipe_refresh).isRefreshing = false

                                map.putAll(AppUtils.toAssetMap(response.body()?.data))

                                if (map.isEmpty()) {

                                    ToastUtils.showError(
                                            it,
                                            getString(R.string.assets_list_is_empty)
                                    )
                                } else {

                                    updateAdapter()
                                }


                                stopLoading()

                            }
                        }

                        override fun onFailure(call: Call<AssetsResponse>, t: Throwable) {
                            context?.let {
                                try {
                                    stopLoading()
                                    fragmentView.findViewById<SwipeRefreshLayout>(R.id.swipe_refresh).isRefreshing = false

                                    ToastUtils.showError(
                                            it,
                                            getString(R.string.error_supported_assets_message)
                                    )

                                } catch (e: Exception) {
                                    AnalyticsLogger.logTryCatch(
                                            "NewWalletFragment-loadSupportedAssets",
                                            e.message,
                                            it
                                    )

                                }
                            }
                        }
                    })
        }

        // Runs whatever the asset request's outcome, since enqueue returns at once.
        getPortfoValue()
    }

    /**
     * Shows the portfolio value, defaulting to 0.0, both in the header text with the IRR label and
     * in the adapter; a failed request leaves the header text as it was and clears the adapter
     * value.
     */
    private fun getPortfoValue() {
        WalletApiClient.getInstance(requireContext()).getPortfolio({ isOk: Boolean, response: PortfoValueResponse?, _: String? ->
            if (isOk) {

                fragmentView.findViewById<TextView>(R.id.tv_account_value).text = getString(R.string.account_value) + " " + (AppUtils.formatAmount(response?.portfoValue
                        ?: 0.0)) + " " + getString(R.string.IRR)
                adapter?.updatePortfoValue(AppUtils.formatAmount(response?.portfoValue ?: 0.0))

            } else {
                adapter?.updatePortfoValue("")


            }

        }, "")
    }

    /**
     * Rebuilds assetsList in place from stored balances and map, then notifies the adapter. Tab 0
     * holds held assets plus supported assets the account does not hold, with nft types removed;
     * tab 1 holds only held assets typed nft. It also hides the shimmer and shows the list, and
     * does nothing when detached.
     */
    private fun updateAdapter() {
        context?.let { context ->

            assetsList.clear()
            when (tabSelectedIndex) {
                0 -> {
                    assetsList.addAll(convertBalanceToSupportedAsset(WalletApplication.walletStore().getBalances(AppUtils.ca())
                            , this.map))

                    // Supported assets not held, kept when displayed and not crowdfunding, then
                    // sorted by irr, highest first.
                    val filteredSupportedAssets = getFilteredSupportedAssets(map)

                    val filteredDisplaySupportedAssets =
                            mutableListOf<SupportedAsset>()

                    filteredSupportedAssets.forEach {
                        if (it.display && it.asset_type != "crowdfunding") {
                            filteredDisplaySupportedAssets.add(it)
                        }
                    }
                    if (filteredSupportedAssets.isNotEmpty()) {
                        assetsList.add(context.getString(R.string.supported_assets_header))

                        if (filteredDisplaySupportedAssets.size > 1)
                            filteredDisplaySupportedAssets.sortWith(object : Comparator<SupportedAsset?> {
                                override fun compare(o1: SupportedAsset?, o2: SupportedAsset?): Int {
                                    return o2!!.irr.compareTo(o1!!.irr)

                                }
                            })

                        assetsList.addAll(filteredDisplaySupportedAssets)
                    }


                    // Keeps SupportedAsset items whose asset_type is not nft.
                    val temp = ArrayList<Any>()
                    for (item in assetsList) {
                        if (item is SupportedAsset) {
                            if (item.asset_type != "nft")
                                temp.add(item)

                        }
                    }

                    assetsList.clear()

                    assetsList.addAll(temp)
                }
                // NFT tab shows held NFT assets only; supported NFT assets that are not held are
                // not listed.
                1 -> {
                    assetsList.addAll(convertBalanceToSupportedAsset(WalletApplication.walletStore().getBalances(AppUtils.ca())
                            , this.map))

                    val temp = ArrayList<Any>()
                    for (item in assetsList) {
                        if (item is SupportedAsset) {
                            if (item.asset_type == "nft")
                                temp.add(item)

                        }
                    }
                    DebugLog.logWithTag("NFTNFT",temp.size.toString())
                    assetsList.clear()
                    assetsList.addAll(temp)

                }

            }

            fragmentView.findViewById<ShimmerFrameLayout>(R.id.shimmer_fl)?.stopShimmer()
            fragmentView.findViewById<ShimmerFrameLayout>(R.id.shimmer_fl)?.visibility = View.GONE
            fragmentView.findViewById<SwipeRefreshLayout>(R.id.swipe_refresh)?.visibility = View.VISIBLE
            adapter?.notifyDataSetChanged()

            stopLoading()

        }
    }

    /**
     * Returns the supported assets the account does not hold. An asset counts as held when its
     * code appears among the balance codes and its issuer among the balance issuers, the two
     * checked separately; native balances contribute empty strings. Example: holding USD from
     * issuer A leaves a supported USD from A out and keeps a supported EUR in.
     */
    private fun getFilteredSupportedAssets(assetsMap: Map<String, SupportedAsset>): List<SupportedAsset> {
        val filteredAssetList = ArrayList<SupportedAsset>()

        assetsMap.values.forEach { supportedAsset ->
                val containsCodeInBalances = WalletApplication.walletStore().getBalances(AppUtils.ca()).map { if (it.assetCode.isPresent) it.assetCode.get() else "" }.contains(supportedAsset.code)
                val containsAssetIssuer = containsCodeInBalances && WalletApplication.walletStore().getBalances(AppUtils.ca()).map { if (it.assetIssuer.isPresent) it.assetIssuer.get() else "" }.contains(supportedAsset.issuer)

            if (!containsCodeInBalances || !containsAssetIssuer) {

                filteredAssetList.add(supportedAsset)
            }
        }

        return filteredAssetList
    }



    /**
     * Confirmation for removing a token. Confirming closes the dialog and opens
     * WalletManagerActivity for a result under REMOVE_TRUST_REQUEST_CODE; the removal continues in
     * onActivityResult using the fields set by changeTrustline. The info text is blanked since
     * removal shows no fee lines.
     */
    fun showDialogTrustlineRemove(asset: Asset, remove: Boolean, code: String, name: String, link: String, limit: String) {

        val dialogBuilder = AlertDialog.Builder(ctx!!)
        val inflater = context?.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val dialogView = inflater.inflate(R.layout.dialog_trustline, null)
        dialogBuilder.setView(dialogView)

        dialogBuilder.create()

        val show = dialogBuilder.show()

        // Transparent window background so only the layout's own shape shows.
        show.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        dialogView.findViewById<TextView>(R.id.whitepaperTextTrustLine).text = ("")
        dialogView.findViewById<TextView>(R.id.dialogQuestion).text = getString(R.string.AreYouSureToRemoveThisToken)


        dialogView.findViewById<TextView>(R.id.whitepaperTextTrustLine).movementMethod = LinkMovementMethod.getInstance()

        dialogView.findViewById<Button>(R.id.confirmDismissDialogBtn).text = getString(R.string.remove)
        dialogView.findViewById<TextView>(R.id.assetNameTrustlineDialog).text =
                "$name (${code.uppercase()})"


        dialogView.findViewById<Button>(R.id.confirmDismissDialogBtn)?.let {
            it.setOnClickListener {
                ctx?.let { context ->
                    show.dismiss()
                    val intent = WalletManagerActivity.createIntentForResult(context)
                    startActivityForResult(intent, REMOVE_TRUST_REQUEST_CODE)
                }
            }
        }

        dialogView.findViewById<Button>(R.id.closeDialog).setOnClickListener {
            show.dismiss()

        }

    }

    /**
     * Confirmation for adding a token, with its fee lines in a list and two links in the
     * disclaimer text. Confirming takes one of two paths: for an authenticated account on the live
     * network the account is fetched and a transaction built for WaitingDialogHelper; otherwise
     * the spinner shows and the trustline is changed with the live or test secret seed.
     */
    fun showDialogTrustline(asset: Asset, remove: Boolean, assetCode: String, name: String, link: String, limit: String, info: List<InvoiceItem>?, destinationFee: String?) {


        val dialogBuilder = AlertDialog.Builder(ctx!!)
        val inflater = context?.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val dialogView = inflater.inflate(R.layout.dialog_trustline, null)
        dialogBuilder.setView(dialogView)

        dialogBuilder.create()

        val show = dialogBuilder.show()
        show.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        val infoAdapter = TokenInfoAdapter(context, info)

        dialogView.findViewById<ListView>(R.id.lv_token_info).adapter = infoAdapter



        stopLoading()

        // The clickable ranges are fixed character offsets into the localized add_tra_dis text,
        // one set per language; rewording that string means updating these numbers, and an offset
        // beyond its length makes setSpan throw.
        var lessonsText = getString(R.string.add_tra_dis)

        val spanTxt = SpannableString(lessonsText)
        // First link opens the token's info page at the link passed in.
        val linkSpan = object : ClickableSpan() {
            override fun onClick(p0: View) {

                startActivity(WebViewActivity.createIntent(context!!, getString(R.string.token_info), link))

            }
        }
        // Second link opens the white paper page at a fixed address.
        val g = object : ClickableSpan() {
            override fun onClick(p0: View) {

                startActivity(WebViewActivity.createIntent(context!!, getString(R.string.whitePaper), "https://www.walletdocs.example/wp/"))

            }
        }

        SharedPreferencesHandler(ctx!!)
        if (SettingsHelper.getInstance().isPersian()) {
            // Persian text: the token-info link covers 85..104 and the white-paper link 107..139,
            // each also coloured blue.
            spanTxt.setSpan(
                    linkSpan,
                    85, 104,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )

            spanTxt.setSpan(
                    ForegroundColorSpan(Color.BLUE),
                    85, 104, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            spanTxt.setSpan(
                    g,
                    107, 139,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )

            spanTxt.setSpan(
                    ForegroundColorSpan(Color.BLUE),
                    107, 139, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        } else {
            // Other languages: the token-info link covers 132..142 and the white-paper link
            // 173..183.
            spanTxt.setSpan(
                    linkSpan,
                    132, 142,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )

            spanTxt.setSpan(
                    ForegroundColorSpan(Color.BLUE),
                    132, 142, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            spanTxt.setSpan(
                    g,
                    173, 183,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )

            spanTxt.setSpan(
                    ForegroundColorSpan(Color.BLUE),
                    173, 183, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        }


        dialogView.findViewById<TextView>(R.id.whitepaperTextTrustLine).text = (spanTxt)
        dialogView.findViewById<TextView>(R.id.whitepaperTextTrustLine).movementMethod = LinkMovementMethod.getInstance()

        dialogView.findViewById<TextView>(R.id.assetNameTrustlineDialog).text =
                "$name (${assetCode.uppercase()})"


        dialogView.findViewById<Button>(R.id.confirmDismissDialogBtn).setOnClickListener {

            show.dismiss()

            if (WalletApplication.walletStore().isAuth(AppUtils.ca()) && AppUtils.isLiveNetwork()) {
                WalletApiClient.getInstance(context).getAccountInfo(AppUtils.ca(), object : AccountCallback {
                    override fun onResult(response: AccountResponse?, isOk: Boolean, error: String?, errorCode: Int) {
                        if (isOk) {
                            stopLoading()
                            // destinationFee!! relies on getTokensInfoRequest, which passes
                            // fee_destination or an empty string, never null.
                            createTxAndSendForSign(response!!, remove, limit, asset, AssetRegistry.getInstance().getFee(assetCode), destinationFee!!)

                        } else {

                            // No spinner is stopped on this failure because none was started on
                            // this path; the earlier one was stopped when the dialog opened.
                            context?.let { context ->
                                requireActivity().runOnUiThread {
                                    ToastUtils.showError(context, context.resources.getString(R.string.server_error))
                                }
                            }
                        }
                    }


                })

            } else {
                startLoading(true)
                if (AppUtils.isLiveNetwork()) {
                    changeTrustLine(AccountKeys.getSecretSeed2(ctx!!), asset, remove, limit, assetCode, destinationFee)
                } else {
                    changeTrustLine(AccountKeys.getTestSecretSeed(ctx!!), asset, remove, limit, assetCode, destinationFee)
                }
            }


        }

        dialogView.findViewById<Button>(R.id.closeDialog).setOnClickListener {
            show.dismiss()

        }

    }

    /**
     * Builds a change-trust transaction from a fresh account response with a base fee of 50000 and
     * a 10800-second timeout. Removing sets the limit to zero; adding uses the given limit and,
     * when a fee is set, appends a native payment of that fee to destinationFee, e.g. fee 2 with
     * destination D adds a payment of 2 native to D. Removal never adds the payment.
     */
    fun createTxAndSendForSign(accountResponse: AccountResponse, remove: Boolean, assetLimit: String, asset: Asset, fee: String, destinationFee: String) {
        activity?.let {
            val limit = if (remove) "0.0000000" else assetLimit
            val builder = Transaction.Builder(accountResponse, HorizonClient.networkOf(memory))
                    .addOperation(ChangeTrustOperation.Builder(ChangeTrustAsset.create(asset), limit)
                            .build())
                    .setBaseFee(50000)
                    .setTimeout(10800)
            if (fee.isNotEmpty() && !remove) {
                builder.addOperation(PaymentOperation.Builder(destinationFee, AssetTypeNative(), fee).build())

            }

            val transaction = builder.build()

            // The change-trust type picks the dialog's message.
            val requestCode = WaitingDialogHelper.getChangeTrustType()
            // Three callbacks: failure only stops the spinner, success shows the result and
            // reloads the account, and the trailing lambda shows any result text except an empty
            // one or the literal empty.
            WaitingDialogHelper.show(requestCode, it, transaction, object : SubmitTransactionListener {
                override fun onFailure() {
                    requireActivity().runOnUiThread {
                        stopLoading()
                    }

                }

                override fun onSuccess() {
                    requireActivity().runOnUiThread {
                        stopLoading()
                        if (remove) {
                            ToastUtils.showSuccess(it, getString(R.string.asset_removed))
                        } else {
                            ToastUtils.showSuccess(it, getString(R.string.success_trustline_changed))
                        }
                        getAccountFirst(false)

                    }
                }
            }) { _: SubmitTransactionResponse.Extras.ResultCodes?, resultText: String? ->

                requireActivity().runOnUiThread {

                    if (context != null) {
                        if (!resultText.isNullOrEmpty() && resultText != "empty") {
                            ToastUtils.showWithIcon(context, resultText, R.drawable.info_white)
                        }
                    }

                }
            }


        }
    }

    /**
     * Loads the current account and then the asset lists. Live network with status 200: balances,
     * minimum balance, reserve base count and available native balance are saved; an account with
     * balances, the expected inflation destination, a home domain containing the expected domain
     * and an SKYC balance goes on to loadSupportedAssets, any other to submitThreeRequirements.
     * 404 loads assets only; other statuses show a server error. Without an account id, assets
     * load only when b is true.
     */
    fun getAccountFirst(b: Boolean) {

        if (memory.network == memory.LIVE) {

            if (!AppUtils.ca().isNullOrEmpty()) {
                val header = JSONObject()
                try {
                    header.put("Content-Type", "application/json")
                    header.put("Authorization", memory.loadTokenReal())
                    header.put("platform-version", AppUtils.getPlatformVersion(ctx!!))
                } catch (e: JSONException) {
                    e.printStackTrace()
                }

                HorizonClient.getAccountTask(object : AccountResponseCallback {
                    override fun onAccountResponse(response: AccountResponse?) {
                        if (context != null) {


                            // Status comes from a static in AccountsRequestBuilder, not from the
                            // response, so a 200 with a null response shows a server error.
                            var status = AccountsRequestBuilder.getAccountStatus()
                            DebugLog.log("getAccount status : "+status.toString())
                            stopLoading()
                            fragmentView.findViewById<SwipeRefreshLayout>(R.id.swipe_refresh)?.isRefreshing = false

                            assetsList.isEmpty()

                            when (status) {
                                200 -> {
                                    if (response != null) {
                                        manageSendButton()


                                        if (response.data != null)
                                            // baseCount takes the number of data entries on the
                                            // account.
                                            ReserveConfig.getInstance().baseCount = response.data.size
                                        WalletApplication.walletStore().saveBalances(AppUtils.ca(), response.balances)
                                        WalletApplication.getUserSession().minimumBalance = MinimumBalance(response)
                                        WalletApplication.walletStore().saveAvailableBalance(AppUtils.ca(), AccountKeys.getBalance("native"))



                                        if (response.balances.size > 0) {
                                            val destInflation =
                                                    response.inflationDestination != null && response.inflationDestination == "GCGX6HG346FYLVVLFQXO6KIS7CXW6TA2U5LY5FVHAI6UULDJRI2WMXXI"

                                            val destDomain = response.homeDomain != null && response.homeDomain!!.indexOf("www.wallet.example") >= 0
                                            val existAskCode = checkBalanceAssetCode(response.balances)


                                            if (destInflation && destDomain && existAskCode) {
                                                if (context != null) {

                                                    loadSupportedAssets(b)
                                                    manageSendButton()

                                                     // Merchants are shown the signer rules; a first run
                                                     // with a PIN set is offered the mnemonic backup.
                                                     if(WalletApplication.walletStore().isMerchant(AppUtils.ca())) {
                                                         getInfoMerchantInfo(response)
                                                     }

                                                     if(memory.isFirstTime && WalletApplication.getUserSession().pin != null){
                                                         showDialogSaveMnemonic()
                                                     }


                                                }

                                            } else {

                                                submitThreeRequirements(response)


                                            }

                                        } else {

                                            submitThreeRequirements(response)

                                        }


                                    }else{
                                        ToastUtils.showError(context, getString(R.string.server_error))
                                    }


                                }
                                404 -> {
                                    if (activity != null) {
                                        loadSupportedAssets(b)

                                    }
                                }
                                else -> {
                                    context?.let {
                                        ToastUtils.showError(it, getString(R.string.server_error))

                                    }
                                }}


                        }
                    }

                }, header.toString()).execute()

            } else {
                if (b) {
                    loadSupportedAssets(b)

                }
            }
        } else {
            val header = JSONObject()

            try {
                header.put("Content-Type", "application/json")
                header.put("Authorization", memory.loadTokenTest())
                header.put("platform-version", WalletApplication.appVersion)
            } catch (e: JSONException) {
                e.printStackTrace()
            }

            // Test network skips the three-condition check and loads assets straight after a 200;
            // a 404 loads nothing.
            HorizonClient.getAccountTask(object : AccountResponseCallback {
                override fun onAccountResponse(response: AccountResponse?) {
                    if (context != null) {

                        stopLoading()
                        fragmentView.findViewById<SwipeRefreshLayout>(R.id.swipe_refresh)?.isRefreshing = false

                        var status = AccountsRequestBuilder.getAccountStatus()


                        when (status) {
                            200 -> {
                                if (response != null) {
                                    manageSendButton()


                                    if (response.data != null)
                                        ReserveConfig.getInstance().baseCount = response.data.size
                                    WalletApplication.walletStore().saveBalances(AppUtils.ca(), response.balances)
                                    WalletApplication.getUserSession().minimumBalance = MinimumBalance(response)
                                    WalletApplication.walletStore().saveAvailableBalance(AppUtils.ca(), AccountKeys.getBalance("native"))

                                    loadSupportedAssets(b)

                                } else {
                                    ToastUtils.showError(context, getString(R.string.server_error))
                                }
                            }
                            404 -> {
                                activity
                            }
                            else -> {
                                ToastUtils.showError(context, getString(R.string.server_error))

                            }
                        }

                    }
                }

            }, header.toString()).execute()
        }


    }

    private fun submitThreeRequirements(response: AccountResponse) {

        val ctx = context
        if (ctx != null) {
            requireActivity().runOnUiThread {

                if (AccountKeys.getBalance("native").toDouble() >= 0.51) {

                    ApiClient.createService(SupportedAssetsApi::class.java).getAssetsWithQuery(memory.loadTokenReal(), "android_v" + WalletApplication.appVersion, getLang(), "main", AppUtils.ca())
                            .enqueue(object : Callback<AssetsResponse> {

                                override fun onResponse(call: Call<AssetsResponse>, response1: Response<AssetsResponse>) {
                                    context?.let {

                                        map.clear()
                                        map.putAll(AppUtils.toAssetMap(response1.body()?.data))
                                        updateAdapter()
                                        stopLoading()

                                    }
                                }

                                override fun onFailure(call: Call<AssetsResponse>, t: Throwable) {
                                    stopLoading()

                                    fragmentView.findViewById<SwipeRefreshLayout>(R.id.swipe_refresh)?.isRefreshing = false

                                }
                            })
                } else {
                    context?.let {
                        requireActivity().runOnUiThread {
                            stopLoading()
                            ToastUtils.showError(it, getString(R.string.balance_not_enough))
                        }
                    }
                }

            }
        }
    }

    /**
     * Fetches merchant data; status prepending shows the rules with the accept button, any other
     * status without it. isOk!! and result!! assume the callback fills both on success.
     */
    private fun getInfoMerchantInfo(accountResponse: AccountResponse) {
        WalletApiClient.getInstance(context).getMerchantInfo(object : MerchantInfoCallback {
            override fun onResult(isOk: Boolean?, result: MerchantData?, errorText: String?) {
                if (isOk!!) {
                    if (context != null) {
                        requireActivity().runOnUiThread {

                            if (result!!.status.toString() == "prepending") {

                                showDialogMerchantRules(result, accountResponse, true)
                            } else {

                                showDialogMerchantRules(result, accountResponse, false)
                            }
                        }
                    }

                }else{
                    if(context != null){
                        requireActivity().runOnUiThread {
                            ToastUtils.showError(context, errorText)
                        }
                    }
                }
            }


        })
    }

    /**
     * Not cancelable, so back does not close it; cancel closes it and finishes the host activity.
     * Accept shows pb_buy and submits the signer change, and the wallet button opens the receive
     * screen while the dialog stays open.
     */
    fun showDialogMerchantRules(result: MerchantData, accountResponse: AccountResponse, showAccept: Boolean) {
        val builder = AlertDialog.Builder(ctx!!)
        val inflater = context?.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val dialogView = inflater.inflate(R.layout.dialog_merchant_rules, null)
        builder.setView(dialogView)

        builder.setCancelable(false)

        builder.create()

        val show = builder.show()
        show?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        val title = result.merchant_signature_title
        if (title != null) {
            dialogView?.findViewById<TextView>(R.id.merchantSignaturetitle)?.text = (title)

        }
        if (showAccept) {
            dialogView?.findViewById<Button>(R.id.acceptRulesBtn)?.visibility = View.VISIBLE

        } else {
            dialogView?.findViewById<Button>(R.id.acceptRulesBtn)?.visibility = View.GONE
        }


        dialogView?.findViewById<Button>(R.id.cancelBtnRules)?.let {
            it.setOnClickListener {
                show.dismiss()
                activity?.finish()

            }
        }

        dialogView?.findViewById<Button>(R.id.acceptRulesBtn)?.let {
            it.setOnClickListener {
                dialogView.findViewById<ProgressBar>(R.id.pb_buy).visibility = View.VISIBLE
                buildMerchantTransaction(result, dialogView, show, accountResponse)

            }
        }

        dialogView?.findViewById<Button>(R.id.wallet)?.let {
            it.setOnClickListener {
                startActivity(ReceiveActivity.createIntent(ctx!!, null))
                activity?.overridePendingTransition(R.anim.slide_in_up, R.anim.stay)

            }
        }

    }
    /**
     * Builds a set-options transaction that adds the merchant's signer with its weight and sets
     * high, medium and low thresholds and master key weight from the merchant data; the thresholds
     * and master weight are unwrapped with !!, so a missing one throws before anything is sent. It
     * is signed with the live secret seed and submitted; success hides pb_buy and closes the
     * dialog, failure only hides pb_buy.
     */
    private fun buildMerchantTransaction(data: MerchantData, rootView: View, dialog: AlertDialog, response: AccountResponse) {

        val operation = SetOptionsOperation.Builder()
                .setSourceAccount(AppUtils.ca())
                .setSigner(KeyPair.fromAccountId(data.signer?.key).xdrSignerKey, (data.signer?.signer_weight))
                .setHighThreshold(data.signer?.high_threshold!!)
                .setMediumThreshold(data.signer?.med_threshold!!)
                .setLowThreshold(data.signer?.low_threshold!!)
                .setMasterKeyWeight(data.signer?.master_weight!!)
                .build()
        val transaction = Transaction.Builder(response, HorizonClient.networkOf(memory))
                .addOperation(operation).setTimeout(10800).setBaseFee(50000).build()

        transaction.sign(KeyPair.fromSecretSeed(AccountKeys.getSecretSeed2(ctx!!)))

        val submitTransactionListener = object : SubmitTransactionListener {

            override fun onFailure() {
                requireActivity().runOnUiThread {
                    rootView.findViewById<ProgressBar>(R.id.pb_buy)?.visibility = View.GONE
                }

            }

            override fun onSuccess() {
                if (context != null) {
                    requireActivity().runOnUiThread {
                        rootView.findViewById<ProgressBar>(R.id.pb_buy)?.visibility = View.GONE
                        dialog.dismiss()
                    }
                }
            }

        }
        // Result callback: hides pb_buy and shows any non-empty result text as an error.
        val onOperationResponse: TransactionCallback = object : TransactionCallback {
            override fun callback(codes: SubmitTransactionResponse.Extras.ResultCodes?, s2: String?) {
                context
                requireActivity().runOnUiThread {
                    rootView.findViewById<ProgressBar>(R.id.pb_buy)?.visibility = View.GONE
                    if (!s2.isNullOrEmpty()) {
                        ToastUtils.showError(context, s2)
                    }
                }
            }

        }
        HorizonClient.newSubmitTransactionTask(submitTransactionListener
                , onOperationResponse, memory, transaction).execute()
    }

    /**
     * Closes the check dialog and asks WalletManagerActivity for the phrase under
     * DISPLAY_MNEMONIC_REQ, the same as onViewPhraseClicked.
     */
    override fun onMnemonicClicked() {
        MnemonicCheckDialog.getInstance().closeDialog()
        startActivityForResult(WalletManagerActivity.createIntent(ctx!!), DISPLAY_MNEMONIC_REQ)
    }


    /**
     * Inflates the view and starts loading; ctx and fragmentView are set before setupUI because it
     * reads both. With a stored public key, cached balances and registry assets are drawn at once,
     * a pending deep link is handled when a PIN exists, and getAccountFirst(false) refreshes from
     * the network; without a key only the asset list is loaded.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        if (context != null)
            StatusBarHelper.setupStatusBar(requireActivity())
        ctx = context
        fragmentView = inflater.inflate(R.layout.fragment_new_wallet, container, false)

        setupUI()


        checkPendingNotification()
        if (!WalletApplication.walletStore().getPublicKey(AppUtils.ca()).isNullOrEmpty()) {

            if (WalletApplication.walletStore().getBalances(AppUtils.ca()).isNotEmpty()
                    && AssetRegistry.getInstance().supportedAssets.isNotEmpty()) {
                map.putAll(AssetRegistry.getInstance().supportedAssets)

                updateAdapter()

                if (WalletApplication.getUserSession().pin != null) {
                    checkDeepLink()
                }
            }

            getAccountFirst(false)

        } else {

            loadSupportedAssets(false)

        }


        return fragmentView
    }

    /**
     * Handles a pending deep link, clearing it before acting so a later call does not repeat it.
     * payment opens the send screen with a JSON of destination, code, issuer, amount and
     * memo-value; buy_token opens the receive screen when the registry has the code, passing
     * whether the code contains CF; direct_debit opens DirectDebitActivity; other types do
     * nothing.
     */
    private fun checkDeepLink() {
        val deepLinkManager = DeepLinkManagerCalrerex.getInstance()
        if (deepLinkManager.haveNewDeepLink()) {
            if (context != null) {
                val deepLink = deepLinkManager.deeplink.deepLink!!
                deepLinkManager.clearDeepLink()

                val jsonObject = JSONObject()


                jsonObject.put("destination", deepLink.destination)

                jsonObject.put("code", deepLink.code)
                jsonObject.put("issuer", deepLink.issuer)
                jsonObject.put("amount", deepLink.amount)
                jsonObject.put("memo-value", deepLink.memo)
                if (deepLink.type == "payment") {
                    val intent: Intent = StellarAddressActivity.createDeepLinkIntent(ctx!!, jsonObject.toString())
                    startActivity(intent)
                } else if (deepLink.type == "buy_token") {
                    context?.let {
                        Log.i("scscs", "" + deepLink.code)
                        if (AssetRegistry.getInstance().hasAsset(deepLink.code)) {
                            val intent = ReceiveActivity.createIntentWithCode(it, false, deepLink.code!!, deepLink.code.contains("CF"))
                            startActivity(intent)
                        } else {
                            ToastUtils.showError(it, getString(R.string.token_submit_trustline))

                        }
                    }
                } else if (deepLink.type == "direct_debit") {
                    val intent = Intent(context, DirectDebitActivity::class.java)
                    startActivity(intent)
                }

                WalletApplication.getUserSession().pin

            }

        } else {
            deepLinkManager.clearDeepLink()
        }
    }


    /**
     * Shows pending notifications one at a time with a counter such as 1 of 3. index is shared by
     * both click handlers and the initial fill and stays within 0..size-1. A single notification
     * hides both navigation wrappers, and any exception while filling closes the dialog.
     */
    private fun showFirebasePush(supportedAssets: List<PendingNotificationData?>) {

        var index = 0
        val builder = PlatformAlertDialog.Builder(activity)
        val inflater = context?.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val dialogView = inflater.inflate(R.layout.dialog_new_push, null)
        builder.setView(dialogView)

        builder.create()

        val show = builder.show()
        show.setCancelable(false)
        show?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        try {
             dialogView.findViewById<TextView>(R.id.tv_body).movementMethod = ScrollingMovementMethod()

             dialogView.findViewById<TextView>(R.id.toolbar_title).text = "${activity?.getString(R.string.notif)} ${index + 1} ${activity?.getString(R.string.from)} ${supportedAssets.size}"
             if (supportedAssets.size == 1) {
                 dialogView.findViewById<LinearLayout>(R.id.backWrapper).visibility = View.GONE
                 dialogView.findViewById<LinearLayout>(R.id.nextWrapper).visibility = View.GONE
             } else {
                 dialogView.findViewById<LinearLayout>(R.id.backWrapper).visibility = View.VISIBLE
                 dialogView.findViewById<LinearLayout>(R.id.nextWrapper).visibility = View.VISIBLE
             }

             // Moves index up by one, stopping at the last item, then refreshes title, body, image
             // and link button.
             dialogView.findViewById<LinearLayout>(R.id.backWrapper).setOnClickListener {
                if (index < supportedAssets.size - 1) {
                    index++
                }
                 dialogView.findViewById<TextView>(R.id.toolbar_title).text = "${activity?.getString(R.string.notif)} ${index + 1} ${activity?.getString(R.string.from)} ${supportedAssets.size}"
                 dialogView.findViewById<TextView>(R.id.tv_body)?.let {
                    it.text = supportedAssets[index]?.body
                }

                 dialogView.findViewById<TextView>(R.id.tv_title1)?.let {
                    it.text = supportedAssets[index]?.title
                }
                 dialogView.findViewById<CircleImageView>(R.id.class_img)?.let {

                    Glide.with(this).load(supportedAssets[index]?.image)
                            .placeholder(R.drawable.calrerex_larg_logo).into(it)
                }


                if (supportedAssets[index]?.url.isNullOrEmpty()) {
                     dialogView.findViewById<Button>(R.id.tv_change_unlimited)?.visibility = View.GONE

                } else {
                     dialogView.findViewById<Button>(R.id.tv_change_unlimited)?.visibility = View.VISIBLE
                }

            }
             // Moves index down by one, stopping at 0, then refreshes the same fields.
             dialogView?.findViewById<LinearLayout>(R.id.nextWrapper)?.setOnClickListener {
                if (index > 0) {
                    index--
                }
                 dialogView.findViewById<TextView>(R.id.toolbar_title)?.let {
                    it.text = "${activity?.getString(R.string.notif)} ${index + 1} ${activity?.getString(R.string.from)} ${supportedAssets.size}"
                }
                 dialogView.findViewById<TextView>(R.id.tv_body)?.let {
                    it.text = supportedAssets[index]?.body
                }
                 dialogView.findViewById<TextView>(R.id.tv_title1)?.let {
                    it.text = supportedAssets[index]?.title
                }
                 dialogView.findViewById<CircleImageView>(R.id.class_img)?.let {

                    Glide.with(this).load(supportedAssets[index]?.image)
                            .placeholder(R.drawable.calrerex_larg_logo).into(it)
                }

                if (supportedAssets[index]?.url.isNullOrEmpty()) {
                     dialogView.findViewById<Button>(R.id.tv_change_unlimited)?.visibility = View.GONE

                } else {
                     dialogView.findViewById<Button>(R.id.tv_change_unlimited)?.visibility = View.VISIBLE
                }

            }


             dialogView.findViewById<TextView>(R.id.tv_body)?.let {
                it.text = supportedAssets[index]?.body
            }


             dialogView.findViewById<TextView>(R.id.tv_title1)?.let {
                it.text = supportedAssets[index]?.title
            }
             dialogView.findViewById<CircleImageView>(R.id.class_img)?.let {

                Glide.with(this).load(supportedAssets[index]?.image)
                        .placeholder(R.drawable.calrerex_larg_logo).into(it)
            }

            // The link button appears only for notifications with a url; clicking it opens that
            // url and closes the dialog.
            if (supportedAssets[index]?.url.isNullOrEmpty()) {
                 dialogView.findViewById<Button>(R.id.tv_change_unlimited)?.visibility = View.GONE

            } else {
                 dialogView.findViewById<Button>(R.id.tv_change_unlimited)?.visibility = View.VISIBLE
            }
             dialogView.findViewById<Button>(R.id.tv_change_unlimited)?.let {
                it.setOnClickListener {
                    startActivity(WebViewActivity
                            .createIntent(ctx!!, getString(R.string.news), supportedAssets[index]?.url!!))

                    show.dismiss()
                }
            }

             dialogView.findViewById<Button>(R.id.tv_cancel_btn)?.let {

                it.setOnClickListener {
                    show.dismiss()
                }
            }


        } catch (e: Exception) {
            show?.dismiss()
        }


    }

    /**
     * Returns early when memory.part3 is set or the fragment is detached.
     */
    override fun showGuidance(firstQuadrupl: View?, lastQuadrupl: View?) {
        if (memory.part3 || !isAdded || activity == null)
            return
        CoroutineScope(Dispatchers.Default).launch {
        }

    }


    override fun goBita() {
        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("http://nftmarket.example/")))

    }

    override fun createAccount() {
        ctx?.let {
            startActivity(CreateAccountInfoActivity.createIntent(it))
        }
    }

    /**
     * Stops the shimmer while paused; onResume restarts it.
     */
    override fun onPause() {
        fragmentView.findViewById<ShimmerFrameLayout>(R.id.shimmer_fl)?.stopShimmer()
        super.onPause()
    }

    /**
     * On each resume: restarts the shimmer, resets the session's current asset to native, updates
     * the send button, sends the FCM token when it differs from the last one sent, reopens the
     * backup dialog after a settings round trip, and reloads the account when TokenDetailsActivity
     * reports a new trustline.
     */
    override fun onResume() {
        super.onResume()

        fragmentView.findViewById<ShimmerFrameLayout>(R.id.shimmer_fl)?.startShimmer()



        try {
            WalletApplication.getUserSession().apply {
                currAssetCode = "native"
                currAssetName = "Paymon"
                currAssetIssuer = ""
            }
        } catch (e: Exception) {

        }
        manageSendButton()


        if (memory.loadFireBaseToken() != memory.loadFireBaseTokenSended()) {
            WalletApiClient.getInstance(context).updateFcmToken(memory.loadFireBaseToken())
            // The sent value is recorded right after the request is started, without waiting for
            // its result.
            memory.saveFireBaseTokenSended(memory.loadFireBaseToken())
            AnalyticsLogger.logFcmToken(context)
        }

        if (isGetPermissionFromSetting && StorageHelper.isStorageManager()){
            showDialogSaveMnemonic()
        }

        if (TokenDetailsActivity.isNewTrustSubmitted()){
            // The flag is cleared before reloading so one submission triggers one reload.
            TokenDetailsActivity.setNewTrustSubmitted(false)
            getAccountFirst(false)

        }


    }

    /**
     * Makes the send button clickable only when the session's current asset has a positive
     * balance; 0.0 makes it unclickable with the regular text colour. It reads view!!, so it must
     * run while the view exists, and it leaves isEnabled from setupUI untouched.
     */
    private fun manageSendButton() {
        if (AccountKeys.getBalance(WalletApplication.getUserSession().currAssetCode).toDouble() > 0) {
            view!!.findViewById<Button>(R.id.btn_send)?.isClickable = true
            view!!.findViewById<Button>(R.id.btn_send)?.let { ButtonStyler.applyTextColor(it, resources.getColor(R.color.white)) }
        } else {
            view!!.findViewById<Button>(R.id.btn_send)?.isClickable = false

            view!!.findViewById<Button>(R.id.btn_send)?.setTextColor(ContextCompat.getColor(ctx!!, R.color.regularTextColor))
        }
    }


    /**
     * Opens the token's info page at the domain supplied by the adapter.
     */
    override fun onInfoImgClicked(domian: String) {

        startActivity(WebViewActivity.createIntent(ctx!!, getString(R.string.token_info), domian))

    }

    override fun onTradeButtonClicked() {
        if (activity != null) {
            requireActivity().runOnUiThread {
                context?.let {
                    startActivity(ExchangeActivity.createIntent(it))
                }
            }

        }
    }

    /**
     * Tab switches update the field and the adapter mode before rebuilding the list.
     */
    override fun onTokensClicked() {
        tabSelectedIndex = 0
        adapter?.updateTabMode(0)
        updateAdapter()
    }

    /**
     * NFT tab fetches the NFT list only when an NFT balance exists and nothing is cached;
     * otherwise the list is rebuilt from what map already holds.
     */
    override fun onNftClicked() {
        tabSelectedIndex = 1
        adapter?.updateTabMode(1)
        if (isExistNftInBalance()) {
            if (nft_map.isEmpty()) {
                loadSupportedNFT()
            } else {
                updateAdapter()
            }
        }
        else{
            updateAdapter()

        }



    }
    /**
     * Remembers the buy source for onOk, then opens the receive screen for PMN.
     */
    override fun onBuyButtonClicked() {
        isFromReceiveBtn = false
        requireActivity().runOnUiThread {
            activity?.let {
                startActivity(ReceiveActivity.createIntentWithCode(it, false, "PMN",false))
                it.overridePendingTransition(R.anim.slide_in_up, R.anim.stay)
            }
        }
    }

    override fun onReceiveButtonClicked() {
        isFromReceiveBtn = true
        requireActivity().runOnUiThread {
            activity?.let {
                startActivity(ReceiveActivity.createIntent(ctx!!, true))
                it.overridePendingTransition(R.anim.slide_in_up, R.anim.stay)
            }
        }
    }

    override fun onSendButtonClicked() {
        val activity = activity
        if (activity != null) {
            startActivity(AddressManagerActivity.newNormalIntent(ctx!!))
            activity.overridePendingTransition(R.anim.slide_in_up, R.anim.stay)
        }

    }

    /**
     * SKYC goes to its own payment screen. Other codes: PMN is checked as the native balance and
     * the rest by upper-case code; with a positive balance the session's current asset is set, PMN
     * as native with an empty issuer, and the address screen opens, otherwise a not-enough-balance
     * error shows. Example: send on USD with balance 0 shows the error and leaves the session as
     * it was.
     */
    override fun onSendClicked(assetCode:String,assetName:String,assetIssuer:String) {
        when (assetCode) {
            "SKYC" -> {
                activity?.startActivity(SelectSegmentActivity.createPaySkycIntent(ctx!!))
                return
            }
            else -> {
                WalletApplication.getUserSession().also {
                    val curSym = if (assetCode == "PMN") "native" else assetCode.uppercase()
                    if (AccountKeys.getBalance(curSym).toDouble() > 0) {



                        if (assetCode == "PMN") {
                            WalletApplication.getUserSession().apply {
                                currAssetCode = "native"
                                currAssetName = "Paymon"
                                currAssetIssuer = ""
                            }
                        } else {
                            WalletApplication.getUserSession().currAssetCode = assetCode.uppercase()
                            WalletApplication.getUserSession().currAssetName = assetName
                            WalletApplication.getUserSession().currAssetIssuer = assetIssuer


                        }
                        context?.let { context ->
                            context.startActivity(AddressManagerActivity.newNormalIntent(ctx!!))

                        }
                    } else {

                        ToastUtils.showError(context,getString(R.string.balance_not_enough))
                    }
                }
                return
            }
        }
    }

    /**
     * Shows the blur menu over rl_all for the given asset, with this fragment as each listener.
     */
    override fun showMenu(assetCode: String) {


        requireActivity().runOnUiThread {

            activity?.let {

                val blurinstance = BlurMenuHelper.setup(
                        it,
                        fragmentView.findViewById<RelativeLayout>(R.id.rl_all),
                        fragmentView.findViewById<RelativeLayout>(R.id.rl_all),
                        this,
                        this,
                        this,
                        null,
                        this
                ).show()




                blurinstance.showBlur(fragmentView.findViewById<RelativeLayout>(R.id.rl_all), assetCode, false)

            }

        }
    }

    /**
     * Marks the current version as shown before building the dialog, so it appears once per
     * version; it also re-sends the last sent FCM token.
     */
    private fun dialogNewVersionInfo() {

        context?.let {
            memory.setVersionInfoShow(WalletApplication.appVersion)
            val builder = PlatformAlertDialog.Builder(it)
            val inflater = context?.getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            val dialogView = inflater.inflate(R.layout.dialog_version_info, null)
            builder.setView(dialogView)

            builder.create()

            val show = builder.show()
            show.setCancelable(false)
            show.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))


            dialogView.findViewById<Button>(R.id.btnCancelDialogversionInfo).setOnClickListener {

                show.dismiss()
            }

            AnalyticsLogger.logUpdate()

            WalletApiClient.getInstance(context).updateFcmToken(memory.loadFireBaseTokenSended())
        }


    }

    /**
     * Called when the mnemonic prompt is acknowledged: clears the first-ask flag for the account
     * and resumes the receive or buy flow recorded in isFromReceiveBtn.
     */
    override fun onOk() {

        memory.setIsFirstAskMnemonics(false, AppUtils.ca())
        if(isFromReceiveBtn!=null){
            if (isFromReceiveBtn!!) {
                startActivity(ReceiveActivity.createIntent(ctx!!, true))
                activity?.overridePendingTransition(R.anim.slide_in_up, R.anim.stay)
            } else {
                startActivity(ReceiveActivity.createIntentWithCode(ctx!!, false, "PMN",false))
                activity?.overridePendingTransition(R.anim.slide_in_up, R.anim.stay)
            }

        }

    }

    /**
     * Resets the portfolio and available balance to zero, then shows, one at a time, a dialog with
     * a QR of the public key, a red span in the title and buttons for the receive screen and the
     * network switch; the switch is hidden for merchants and on the test network.
     */
    @Throws(WriterException::class)
    fun showDialogReceive() {

        adapter?.updatePortfoValue("0")
        WalletApplication.walletStore().saveAvailableBalance(AppUtils.ca(), "0.0")
        val activity = activity
        if (activity != null && !isShow) {
            fragmentView.findViewById<SwipeRefreshLayout>(R.id.swipe_refresh).isRefreshing = false
            val builder = PlatformAlertDialog.Builder(activity)

            val inflater = activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater?
            val view: View = inflater!!.inflate(R.layout.dialog_receive, null)
            builder.setView(view)

            builder.create()
            val dialog = builder.show()
            isShow = true
            dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            SharedPreferencesHandler(context)
            val qrImage = view.findViewById<ImageView>(R.id.qrImageView)
            val test = view.findViewById<Button>(R.id.btn_test)
            val receive = view.findViewById<Button>(R.id.btn_receive)
            val text = view.findViewById<TextView>(R.id.title)
            if (WalletApplication.walletStore().isMerchant(AppUtils.ca())) {
                test.visibility = View.GONE
            }
            if (!AppUtils.isLiveNetwork()) {
                test.visibility = View.GONE
            }


            // Red span offsets are fixed per language in receiveDialogTitle; an out-of-range
            // offset throws inside the try, leaving the title plain.
            val spanTxt = SpannableString(getString(R.string.receiveDialogTitle))


            try {
                if (SettingsHelper.getInstance().isPersian()) {

                    spanTxt.setSpan(
                            ForegroundColorSpan(Color.RED),
                            16, 25, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                } else {

                    spanTxt.setSpan(
                            ForegroundColorSpan(Color.RED),
                            9, 28, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                }
            } catch (e: Exception) {

            }

            text.text = spanTxt


            // getPublicKey!! throws when no key is stored for the account.
            generateQRCode(WalletApplication.walletStore().getPublicKey(AppUtils.ca())!!, qrImage, 500)

            test.setOnClickListener {

                dialog.dismiss()
                startActivity(Intent(context, ChangeNetworkActivity::class.java))

            }
            receive.setOnClickListener {
                dialog.dismiss()

                this@NewWalletFragment.activity?.let {
                    startActivity(ReceiveActivity.createIntent(ctx!!, null))
                    it.overridePendingTransition(R.anim.slide_in_up, R.anim.stay)
                }

            }
            dialog.setOnDismissListener {
                isShow = false
            }

        }


    }

    /**
     * Encodes text as a square QR bitmap with size pixels per side, so 500 gives 500x500.
     */
    @Throws(WriterException::class)
    private fun generateQRCode(text: String, qrImage: ImageView, size: Int) {

        qrImage.setImageBitmap(BarcodeEncoder().encodeBitmap(text, BarcodeFormat.QR_CODE, size, size))

    }

    override fun onViewPhraseClicked() {
        MnemonicCheckDialog.getInstance().closeDialog()
        startActivityForResult(WalletManagerActivity.createIntent(ctx!!), DISPLAY_MNEMONIC_REQ)



    }

    /**
     * DISPLAY_MNEMONIC_REQ with RESULT_OK opens MnemonicActivity with the returned phrase and
     * passphrase; a null phrase is only logged. REMOVE_TRUST_REQUEST_CODE with RESULT_OK finishes
     * a removal started by showDialogTrustlineRemove using the stored asset, code and limit:
     * authenticated live accounts go through createTxAndSendForSign with remove=true, others sign
     * locally with the live or test seed.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == DISPLAY_MNEMONIC_REQ) {

            if (resultCode == Activity.RESULT_OK) {
                ctx?.let { ctx ->
                    val mnemonic = WalletManagerActivity.getMnemonic(data)
                    if (mnemonic != null) {
                        val passphrase = WalletManagerActivity.getPassphrase(data)

                        val intent = MnemonicActivity.createIntent(ctx, mnemonic, passphrase)
                        startActivity(intent)
                    } else {

                        DebugLog.logError("fatal error: mnemonic is null")
                    }
                }
            }

        } else if (requestCode == REMOVE_TRUST_REQUEST_CODE && resultCode == Activity.RESULT_OK && ctx != null) {

            requireActivity().runOnUiThread {

                startLoading(true)


                if (WalletApplication.walletStore().isAuth(AppUtils.ca()) && AppUtils.isLiveNetwork()) {

                    WalletApiClient.getInstance(context).getAccountInfo(AppUtils.ca(), object : AccountCallback {
                        override fun onResult(response: AccountResponse?, isOk: Boolean, error: String?, errorCode: Int) {
                            if (isOk) {
                                // Removal passes an empty destination; createTxAndSendForSign adds
                                // no fee payment when remove is true.
                                createTxAndSendForSign(response!!, true, limit!!, asset!!,
                                        AssetRegistry.getInstance().getFee(code), "")
                            } else {
                                stopLoading()
                            }
                        }


                    })

                } else {

                    val key = if (memory.network == memory.LIVE) {
                        AccountKeys.getSecretSeed2(ctx!!)
                    } else {
                        AccountKeys.getTestSecretSeed(ctx!!)
                    }
                    changeTrustLine(key, asset!!, true, limit!!, code!!, "")


                }
            }


        }
    }



    /**
     * Refreshes balances only when attached and online, then redraws the list without reloading
     * supported assets; a null response leaves the list as it is.
     */
    fun reloadDataForAdapter() {
        if (isAdded) {
            if (NetworkChecker(ctx!!).isConnected()) {
                val header = JSONObject()
                try {
                    header.put("Content-Type", "application/json")
                    if (AppUtils.isLiveNetwork())
                        header.put("Authorization", memory.loadTokenReal())
                    else
                        header.put("Authorization", memory.loadTokenTest())
                    header.put("platform-version", AppUtils.getPlatformVersion(ctx!!))
                } catch (e: JSONException) {
                    e.printStackTrace()
                }

                HorizonClient.getAccountTask(object : AccountResponseCallback {
                    override fun onAccountResponse(response: AccountResponse?) {
                        if (response != null) {
                            WalletApplication.walletStore().saveBalances(AppUtils.ca(), response.balances)

                            updateAdapter()

                        }
                    }

                }, header.toString()).execute()

            }
        }
    }

    /**
     * Writes a backup file. The first keystore alias serves as password both for loading the key
     * pair and for saving the file; the stored seed and optional passphrase are run through
     * decryptPhrase with that key, and the value named encryptedMnemonic is what both the JSON and
     * deriveStellarKeyPair receive. The JSON holds mnemonics, seed, public and passphrase fields,
     * and any exception shows an access error.
     */
    fun saveInFile(context: Context) {
        try {
            val pass = KeyStoreHelper(context).listAliases().first()
            val mnemonic = AccountKeys.loadKeyPair(context, pass)
            val encryptedMnemonic = AccountKeys.decryptPhrase(
                WalletApplication.walletStore().getEncryptedSeed(AppUtils.ca())!!, mnemonic!!
            )
            var encryptedPassphrase = ""

            val encPassphrase = WalletApplication.walletStore().getEncryptedPassphrase(AppUtils.ca())
            if (encPassphrase != null) {
                encryptedPassphrase = AccountKeys.decryptPhrase(encPassphrase, mnemonic)
            }
            val decryptedKeyPair = AccountKeys.deriveStellarKeyPair(encryptedMnemonic, encryptedPassphrase)
            // secretSeed is a char array; joinToString with an empty separator turns it into one
            // string.
            val enc_private = decryptedKeyPair.secretSeed.joinToString("")
            val dataObject = JSONObject()

            dataObject.put("mnemonics", encryptedMnemonic)


            dataObject.put("seed", enc_private)
            dataObject.put("public", WalletApplication.walletStore().getPublicKey(AppUtils.ca()))
            dataObject.put("passphrase", encryptedPassphrase)

            val encryptedFileStore =
                EncryptedFileStore(requireActivity())


            if (encryptedFileStore.saveMnemonic(dataObject.toString(), pass)) {
                ToastUtils.showSuccess(context,getString(R.string.saved_data))
                AnalyticsLogger.logBackup()

            } else {
                ToastUtils.showError(context,getString(R.string.error_in_save_file))
                AnalyticsLogger.logTryCatch("SettingsFragment1", "can't save", context)

            }
        } catch (e: Exception) {
            ToastUtils.showError(ctx!!,getString(R.string.access_error))
            AnalyticsLogger.logTryCatch("SettingsFragment2", e.message, context)
        }
    }

    /**
     * Shows the backup prompt and assigns show and cb_deviceStorage, which checkPermission and
     * onRequestPermissionsResult later read, so those must not run before this. It also clears
     * isGetPermissionFromSetting and the first-time flag, so getAccountFirst does not offer the
     * prompt again.
     */
    fun showDialogSaveMnemonic() {
        activity?.let {
            isGetPermissionFromSetting = false
            val builder = AlertDialog.Builder(it)
            val inflater = it.getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            val dialogView = inflater.inflate(R.layout.dialog_save_mnemonic, null)
            builder.setView(dialogView)
            builder.create()
            show = builder.show()
            show.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))


            memory.setIsFirstTime(false)

            var lessonsText = getString(R.string.term_of_use)
            val spanTxt = SpannableString(lessonsText)
            val g = object : ClickableSpan() {
                override fun onClick(p0: View) {

                    startActivity(WebViewActivity.createIntent(context!!, getString(R.string.fileStoringPolicy), "https://wallet.example/tos-local-backup-file"))

                }
            }

            // Link offsets into term_of_use differ by language; a failure leaves the text plain.
            try {
                if (SettingsHelper.getInstance().isPersian()) {
                    spanTxt.setSpan(
                            g,
                            0, 22,
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                    )

                    spanTxt.setSpan(
                            ForegroundColorSpan(Color.BLUE),
                            0, 22, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                } else {
                    spanTxt.setSpan(
                            g,
                            13, 33,
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                    )

                    spanTxt.setSpan(
                            ForegroundColorSpan(Color.BLUE),
                            13, 33, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                }
            } catch (e: Exception) {

            }

            dialogView?.findViewById<TextView>(R.id.tv_title)?.text = spanTxt
            dialogView?.findViewById<TextView>(R.id.tv_title)?.movementMethod = LinkMovementMethod.getInstance()
            cb_deviceStorage = dialogView?.findViewById(R.id.cb_deviceStorage)!!


            // Save is usable only while the box is ticked.
            cb_deviceStorage.setOnCheckedChangeListener { _, isChecked ->
                dialogView.findViewById<Button>(R.id.btn_save).isEnabled = isChecked

            }


            dialogView.findViewById<Button>(R.id.btn_save)?.let { save ->
                save.setOnClickListener {
                    show.dismiss()
                    if (cb_deviceStorage.isChecked) {
                        // From Android 11 (API 30) the file is saved without asking for write
                        // permission; older versions go through WRITE_EXTERNAL_STORAGE first.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {

                            context?.let { saveInFile(it) }
                        } else {
                            checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, rcPermission)

                        }
                    }
                }

            }
            dialogView.findViewById<Button>(R.id.btn_cancel)?.let { cancel ->
                cancel.setOnClickListener {
                    show.dismiss()
                }
            }

        }



    }


    /**
     * Requests the permission when it is denied; otherwise saves at once and closes the save
     * dialog. Any exception, including an unassigned show dialog, shows a server error.
     */
    fun checkPermission(permission: String, requestCode: Int) {

        try {
            if (checkHasePermission(permission)) {
                requestPermission(permission, requestCode)
            } else {
                context?.run {
                    saveInFile(this)
                }
                show.dismiss()
            }
        } catch (e: Exception) {
            ToastUtils.showError(context, getString(R.string.server_error))

        }

    }

}
