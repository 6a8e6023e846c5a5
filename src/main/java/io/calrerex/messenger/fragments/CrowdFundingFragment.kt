/*
 * Shows the user's crowd-funding tokens and lets them add or remove trustlines for them.
 * onCreateView inflates the layout, and setupUI binds the adapter to assetsList. Loading then runs
 * as a chain of callbacks: checkCrowdFunding checks authorization, getAccountFirst fetches and
 * stores the account's balances, loadSupportedAssets fills map, and updateAdapter rebuilds
 * assetsList from balances plus map. Trustline changes go through a dialog, then a
 * WalletManagerActivity result, then onActivityResult, then changeTrustLine and getAccount, ending
 * in a change-trust task built by transaction. The pending asset, code, limit and fee are kept in
 * fields between the dialog and the activity result.
 */
package io.calrerex.messenger.fragments

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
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
import android.widget.ImageView
import android.widget.ListView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.core.content.FileProvider
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import app.network.ApiClient
import app.network.HorizonClient
import app.network.WalletApiClient
import app.resources4.ViewIds
import app.ui.AccountKeys
import app.ui.NetworkChecker
import app.ui.StatusBarHelper

import callbacks.AccountResponseCallback
import callbacks.KycTabListener
import listeners.MenuCallback
import hb.TokenInfoCallback
import hb.TrustlineListener
import hb.TransactionResultCallback
import hb.MnemonicListener

import com.bumptech.glide.Glide
import com.google.gson.Gson

import crowdfunding.CrowdFundingCallback

import io.calrerex.messenger.R
import io.calrerex.messenger.WalletApplication
import io.calrerex.messenger.activities.AccountsManagementActivity
import io.calrerex.messenger.activities.AddressManagerActivity
import io.calrerex.messenger.activities.MnemonicActivity
import io.calrerex.messenger.activities.TokenDetailsActivity
import io.calrerex.messenger.activities.UserAgreementActivity
import io.calrerex.messenger.activities.WalletManagerActivity
import io.calrerex.messenger.activities.WebViewActivity
import io.calrerex.messenger.activities.kyc.KycActivity
import io.calrerex.messenger.adapters.AssetsRecyclerViewAdapter
import io.calrerex.messenger.adapters.CrowdFundingAdapter
import io.calrerex.messenger.adapters.TokenInfoAdapter
import io.calrerex.messenger.helpers.AnalyticsLogger
import io.calrerex.messenger.helpers.AssetRegistry
import io.calrerex.messenger.helpers.BlurMenuHelper
import io.calrerex.messenger.helpers.DebugLog
import io.calrerex.messenger.helpers.InvoiceItem
import io.calrerex.messenger.helpers.AppUtils
import io.calrerex.messenger.helpers.MnemonicCheckDialog
import io.calrerex.messenger.helpers.SettingsHelper
import io.calrerex.messenger.helpers.SharedCounter
import io.calrerex.messenger.models.AssetsResponse
import io.calrerex.messenger.models.CrowdFundingAssetsResponse
import io.calrerex.messenger.models.CrowdFundingSupportedAsset
import io.calrerex.messenger.models.CrowdFundingSupportedAssetType
import io.calrerex.messenger.models.HorizonException
import io.calrerex.messenger.models.MinimumBalance
import io.calrerex.messenger.models.SharedPreferencesHandler
import io.calrerex.messenger.models.crowdFundingRequest.CrowdFundingData
import io.calrerex.messenger.models.portfo.PortfoValueResponse
import io.calrerex.messenger.models.tokenInfoRequest.TokenInfoData
import io.calrerex.messenger.remote.SupportedAssetsApi
import io.calrerex.messenger.views.ToastUtils

import java.io.File
import java.util.Locale


import org.json.JSONException
import org.json.JSONObject
import org.calrerex.sdk.Asset
import org.calrerex.sdk.TransactionCallback
import org.calrerex.sdk.requests.AccountsRequestBuilder
import org.calrerex.sdk.responses.AccountResponse
import org.calrerex.sdk.responses.SubmitTransactionResponse

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Adapter rows, the trustline helper and the mnemonic menu all call back into this fragment
 * through the listener interfaces it implements, so each of those callbacks acts on the fragment's
 * shared fields and views.
 */
class CrowdFundingFragment: Fragment(),TrustlineListener,TransactionCallback,AssetsRecyclerViewAdapter.SendClickListener, AssetsRecyclerViewAdapter.ImgInfoClickListener,AssetsRecyclerViewAdapter.ShareClickListener, BlurMenuHelper.OnMnemonicListener, MnemonicListener {
    companion object {

        /**
         * Takes no arguments; all data is loaded from onCreateView onward.
         */
        fun newInstance(): CrowdFundingFragment = CrowdFundingFragment()
    }

    /**
     * Created in bindAdapter, which setupUI runs from onCreateView. updateAdapter calls
     * notifyDataSetChanged on it, so no list rebuild may happen before setupUI.
     */
    private lateinit var adapter: CrowdFundingAdapter
    /**
     * Crowd-funding assets, keyed by whatever strings AppUtils.toCrowdFundingMap produces.
     * convertBalanceToSupportedAsset looks entries up by lower-cased code, by raw code, or by code
     * plus the first three issuer characters. The live branch of loadSupportedAssets clears it
     * before refilling; the test branch only adds to it.
     */
    private var map: HashMap<String, CrowdFundingSupportedAsset> = HashMap()
    /**
     * The same list instance is handed to the adapter in bindAdapter. updateAdapter clears and
     * refills it in place, so it must never be reassigned or the adapter would keep showing the
     * old list.
     */
    private var assetsList = ArrayList<Any>()
    /**
     * Assigned in onCreateView. Every view lookup in this class goes through it, so a callback
     * that touches it before onCreateView throws UninitializedPropertyAccessException.
     */
    lateinit var fragmentView: View

    /**
     * Source of the network choice, the live and test auth tokens, the language flag and the
     * stored push tokens used throughout.
     */
    private var memory: SharedPreferencesHandler = SharedPreferencesHandler(context)
    /**
     * This flag and the next are overwritten from the crowd-funding response in checkCrowdFunding.
     * bindAdapter passes whatever values they hold at that moment into the adapter's constructor.
     */
    var is_send_allowed: Boolean = false
    var is_receive_allowed: Boolean = false

    /**
     * Set only together with description, and only when the response carries a non-empty
     * description. showDescriptionDialog opens it, or a default page when it is null.
     */
    private var detailsLink: String? = null
    private var description: String? = null

    /**
     * Assigned only through setKYCTabListener.
     */
    private lateinit var kYCTabListener: KycTabListener
    /**
     * This request code and the next one, plus ADD_TRUST_REQUEST_CODE, tell onActivityResult which
     * flow the returning WalletManagerActivity belongs to.
     */
    private var DISPLAY_MNEMONIC_REQ = 254
    private var REMOVE_TRUST_REQUEST_CODE_CF = 923
    lateinit var show: AlertDialog
    /**
     * Holds the add-trust dialog so that its details link and onActivityResult for
     * ADD_TRUST_REQUEST_CODE can dismiss it after the method that showed it has returned.
     */
    private var trustLineDialog: Dialog? = null
    /**
     * These pending-trustline fields carry the dialog's arguments across the round trip to
     * WalletManagerActivity. onActivityResult reads them with !!, so they must be set before that
     * activity is launched. The remove path stores asset, code, name, link and limit but not fee.
     */
    var asset: Asset? = null
    var code: String? = null
    var name: String? = null
    var link: String? = null
    var fee_destination: String? = null
    var limit: String? = null
    var fee: String? = null


    /**
     * Token-info rows stored alongside the pending trustline; getTokensInfoRequest sets it to an
     * empty list when the info request fails.
     */
    var info: List<InvoiceItem>? = ArrayList()



    private var ADD_TRUST_REQUEST_CODE = 303


    /**
     * Builds the adapter over assetsList with the current send/receive flags and installs it on
     * the recycler view with a vertical LinearLayoutManager.
     */
    private fun bindAdapter() {
        adapter = CrowdFundingAdapter(requireActivity(), this, assetsList,is_send_allowed,is_receive_allowed, object : MenuCallback {
            override fun showMenu(domain: String) {
                // The menu is shown through CrowdFundingShowBlurRunnable on the UI thread, since the adapter
                // may call this from any thread.
                requireActivity().runOnUiThread(CrowdFundingShowBlurRunnable(this@CrowdFundingFragment, domain))
            }

            override fun goBita() {
            }

        })

        adapter.setOnLearnMoreButtonListener(object : CrowdFundingAdapter.OnLearnMoreListener {
            override fun onLearnMoreClicked(link: String?) {
            }

        })

        adapter.setOnImgInfoListener(object : CrowdFundingAdapter.OnImgInfoClickListener {
            override fun onInfoImgClicked(domian: String) {
            }

        })


        // The adapter is set before the layout manager, and both go on the same recycler view
        // found through fragmentView.
        fragmentView.findViewById<RecyclerView>(ViewIds.assetsRecyclerView).adapter = adapter
        fragmentView.findViewById<RecyclerView>(ViewIds.assetsRecyclerView).layoutManager = LinearLayoutManager(context)

    }


    /**
     * A pull to refresh restarts the whole load chain from checkCrowdFunding, which also stops the
     * swipe spinner and shows the progress bar instead.
     */
    private fun listeners() {
        fragmentView.findViewById<SwipeRefreshLayout>(ViewIds.swipeRefreshLayout)?.setOnRefreshListener {
            checkCrowdFunding()
        }
    }

    /**
     * Fills a share card with the user's name, the token name and an amount, captures it as an
     * image and offers it through the system share chooser. The amount is the spendable balance
     * times the asset's irr value, truncated: a balance of 12.5 with irr 40000 gives 500000. Any
     * exception in the outer block, including a missing registry entry, ends the share with no
     * message.
     */
    private fun shareParticipationRate(code: String) {
        try {
            val memory = SharedPreferencesHandler(this.context)
            // The !! on irr throws when the code has no crowd-funding entry or no irr value; the
            // outer catch absorbs that. toInt drops the fraction, so 12.5 × 333 = 4162.5 becomes
            // 4162.
            val amount: Int = (AccountKeys.getSpendableBalance(code).toDouble() * AssetRegistry.getInstance().crowdFundingAssets[code]?.irr!!).toInt()

            fragmentView.findViewById<TextView>(ViewIds.shareUserNameText)?.text = memory.loadFirstName() + " " + memory.loadFamily()

            fragmentView.findViewById<TextView>(ViewIds.shareAssetNameText)?.text = AssetRegistry.getInstance().getCrowdFundingName(code)



            // If AppUtils.formatString throws, the amount is shown as plain digits
            // instead.
            try {
                fragmentView.findViewById<TextView>(ViewIds.shareAmountText)?.text = AppUtils.formatString(amount.toString()) + " " + getString(R.string.IRR)
            } catch (e: Exception) {
                fragmentView.findViewById<TextView>(ViewIds.shareAmountText)?.text = amount.toString() + " " + getString(R.string.IRR)
            }

            fragmentView.findViewById<TextView>(ViewIds.shareInvitationText)?.text = memory.loadFirstName() + " " + memory.loadFamily() + " " + getString(R.string.invitation_cf)

            val view = fragmentView.findViewById<RelativeLayout>(ViewIds.shareCardLayout)
            // The share only proceeds when AppUtils.saveImage reports success. The file read back
            // afterwards is cacheDir/images/image.png, so it has to be the file that saveImage
            // wrote.
            val saved = AppUtils.saveImage(context, AppUtils.captureView(view))
            if (saved) {
                val imagePath = File(context?.cacheDir, "images")
                val newFile = File(imagePath, "image.png")
                // The authority string must match a FileProvider declared in the manifest, and the
                // file must sit under a path that provider exposes, or getUriForFile throws
                // IllegalArgumentException.
                val contentUri: Uri? = FileProvider.getUriForFile(requireContext(), "io.calrerex.messenger.fileprovider", newFile)
                if (contentUri != null) {
                    val shareIntent = Intent()
                    shareIntent.action = Intent.ACTION_SEND
                    // Grants the receiving app read access to the content URI; without it the
                    // target app could not open the image.
                    shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)

                    val type: String? = context?.contentResolver?.getType(contentUri)
                    shareIntent.setDataAndType(contentUri, type)
                    shareIntent.putExtra(Intent.EXTRA_STREAM, contentUri)
                    shareIntent.putExtra(Intent.EXTRA_TEXT, "")
                    startActivity(Intent.createChooser(shareIntent, "Choose an app"))
                }
            }
        } catch (e: java.lang.Exception) {

        }
    }

    /**
     * Returns true as soon as any balance has the exact, case-sensitive asset code "SKYC".
     * Balances with no code, such as native, are skipped, and an empty array gives false.
     * getAccountFirst requires this as one of its three account checks.
     */
    private fun checkBalanceAssetCode(balanceArray: Array<org.stellar.sdk.responses.AccountResponse.Balance>): Boolean {
        for (item in balanceArray) {
            if (item.assetCode.isPresent && item.assetCode.get() == "SKYC") return true
        }
        return false
    }


    /**
     * @return the supported crowd-funding assets that the account already holds, built from its balances
     */
    private fun convertBalanceToSupportedAsset(balanceArray: Array<org.stellar.sdk.responses.AccountResponse.Balance>, supportedAssetsMap: Map<String, CrowdFundingSupportedAsset>): List<CrowdFundingSupportedAsset> {
        val list = ArrayList<CrowdFundingSupportedAsset>()
        list.sortBy { it.code }
        // An empty balance array skips the conversion and the registry update, so the result is an
        // empty list.
        if (balanceArray.isNotEmpty()) {
            list.addAll(balanceArray
                    .map { item ->
                        when {

                            // Native balances have no asset code, so only non-native ones are
                            // looked up; native ones fall through to the null at the end of the
                            // lambda and are filtered out.
                            item.assetType != "native" -> {
                                return@map when {
                                    // First lookup, by lower-cased code. This branch changes the
                                    // shared map entry in place, setting its amount, type and
                                    // asset, and returns it whatever its display flag is. Those
                                    // changes stay visible in map and in the registry.
                                    supportedAssetsMap.containsKey(item.assetCode.get().lowercase(Locale.getDefault())) -> {
                                        val asset = supportedAssetsMap[item.assetCode.get().lowercase(Locale.getDefault())]!!
                                        asset.amount = item.balance
                                        asset.type = CrowdFundingSupportedAssetType.ADDED
                                        asset.asset = Asset.of(item.asset.get())
                                        asset
                                    }

                                    // Second lookup, by the code exactly as held. This branch
                                    // builds a new object that takes code (upper-cased), issuer,
                                    // limit and balance from the balance and the rest from the map
                                    // entry. The !! on whitepaper, contract and anchor throw if
                                    // the entry lacks them.
                                    supportedAssetsMap.keys.contains(item.assetCode.get()) -> {
                                        val asset2 = supportedAssetsMap[item.assetCode.get()]!!

                                        val asset = CrowdFundingSupportedAsset(
                                                asset2.id,
                                                item.assetCode.get().uppercase(Locale.getDefault()),
                                                asset2.image,
                                                item.assetIssuer.get(),
                                                item.limit,
                                                asset2.name,
                                                "",
                                                asset2.fee,
                                                "",
                                                item.balance,
                                                CrowdFundingSupportedAssetType.ADDED,
                                                Asset.of(item.asset.get()),
                                                asset2.whitepaper!!,
                                                asset2.contract!!,
                                                asset2.anchor!!,
                                                asset2.decimal,
                                                asset2.display_refund,
                                                asset2.domain,
                                                asset2.display,
                                                "",
                                                asset2.irr,
                                                asset2.display_sale,
                                                asset2.display_info,
                                                asset2.divergence_24h,
                                                asset2.disclaimer ?: "",
                                                asset2.introduction ?: "",
                                                asset2.participation,
                                                asset2.display_trade,
                                                asset2.display_qr,
                                                asset2.cf_status,
                                                asset2.cf_total_price,
                                                asset2.cf_start_date,
                                                asset2.cf_end_date,asset2.display_share,asset2.display_send
                                        )
                                        // Entries whose display flag is false become null here and
                                        // are removed by filterNotNull.
                                        if (!asset2.display) null
                                        else asset
                                    }

                                    // Third lookup, by code plus the first three characters of the
                                    // issuer. A balance "ABC" whose issuer starts with "GXY" is
                                    // tried as "abc", then "ABC", then "ABCGXY".
                                    supportedAssetsMap.keys.contains(
                                            item.assetCode.get() + item.assetIssuer.get()
                                                    .substring(0, 3)
                                    ) -> {
                                        val asset2 = supportedAssetsMap[item.assetCode.get() + item.assetIssuer.get()
                                                .substring(0, 3)]!!

                                        val asset = CrowdFundingSupportedAsset(
                                                asset2.id,
                                                item.assetCode.get().uppercase(Locale.getDefault()),
                                                asset2.image,
                                                item.assetIssuer.get(),
                                                item.limit,
                                                asset2.name,
                                                "",
                                                asset2.fee,
                                                "",
                                                item.balance,
                                                CrowdFundingSupportedAssetType.ADDED,
                                                Asset.of(item.asset.get()),
                                                asset2.whitepaper!!,
                                                asset2.contract!!,
                                                asset2.anchor!!,
                                                asset2.decimal,
                                                asset2.display_refund,
                                                asset2.domain,
                                                asset2.display,
                                                "",
                                                asset2.irr,
                                                asset2.display_sale,
                                                asset2.display_info,
                                                asset2.divergence_24h,
                                                asset2.disclaimer?:"",
                                               asset2.introduction?:"" ,
                                                asset2.participation,
                                                asset2.display_trade,
                                                asset2.display_qr,
                                                asset2.cf_status,
                                                asset2.cf_total_price,
                                                asset2.cf_start_date,
                                                asset2.cf_end_date,asset2.display_share,asset2.display_send
                                        )
                                        if (!asset2.display) null else asset
                                    }
                                    else -> null
                                }
                            }
                        }
                        // Reached only for native balances; the non-native branch always returns
                        // from the when.
                        return@map null
                    }
                    .filterNotNull()
            )
            // Update the registry's crowd-funding asset map
            AssetRegistry.getInstance().setCrowdFundingAssets(map)
        }
        // Sorts the held assets by code, so "ABC" comes before "XYZ"; updateAdapter puts this
        // block first in the list.
        list.sortBy { it.code }
        return list
    }


    /**
     * Logs the tab view, shows the portfolio value only on the live network, shows the progress
     * bar until the first load finishes, and then creates the adapter and the refresh listener. It
     * must run after fragmentView is set and before any updateAdapter call.
     */
    private fun setupUI() {
        AnalyticsLogger.logWalletTab(context)
        val isLive = AppUtils.isLiveNetwork()
        if (isLive) {
            fragmentView.findViewById<TextView>(ViewIds.portfoValueText)?.visibility = View.VISIBLE
        } else {
            fragmentView.findViewById<TextView>(ViewIds.portfoValueText)?.visibility = View.GONE
        }
        fragmentView.findViewById<ProgressBar>(ViewIds.progressBar)?.visibility = View.VISIBLE
        bindAdapter()
        listeners()
    }

    /**
     * Asks the wallet API whether the user may take part. If so, and the current account has a
     * name, the load goes on to getAccountFirst. An authorized user without an account name is
     * sent to account management and this activity finishes. An unauthorized user gets the KYC
     * prompt, and a failed request shows its message.
     */
    private fun checkCrowdFunding() {
        if (fragmentView.findViewById<SwipeRefreshLayout>(ViewIds.swipeRefreshLayout).isRefreshing) {
            fragmentView.findViewById<SwipeRefreshLayout>(ViewIds.swipeRefreshLayout).isRefreshing = false
        }
        fragmentView.findViewById<ProgressBar>(ViewIds.progressBar)?.visibility = View.VISIBLE
        WalletApiClient
                .getInstance(context).requestCrowdFunding(
                        object :
                                CrowdFundingCallback {
                            override fun onResult(
                                    data: CrowdFundingData?,
                                    result: Boolean,
                                    message: String?
                            ) {
                                if (result) {
                                    // A result of true requires non-null data; the !! here and on
                                    // is_authorized throw if it is missing.
                                    is_receive_allowed = data?.is_received_allowed!!
                                    is_send_allowed = data?.is_payment_allowed!!
                                    // With an empty description the previous description and link
                                    // are kept, not cleared.
                                    if (!data?.description.isNullOrEmpty()) {
                                        description = data?.description
                                        detailsLink = data?.link
                                    }
                                    if (data?.is_authorized!!) {
                                    // Only the authorized case reaches the account fetch; the
                                    // account-name test is repeated inside getAccountFirst for the
                                    // live network.
                                    if (!WalletApplication.accountStore().getAccountName(AppUtils.currentAccount()).isNullOrEmpty()) {
                                        getAccountFirst()
                                    } else {
                                        val activity = activity
                                        if (activity != null) {
                                            val intent = Intent(activity, AccountsManagementActivity::class.java)
                                            startActivity(intent)
                                            activity.finish()
                                        }
                                    }
                                    } else {

                                        fragmentView.findViewById<ProgressBar>(ViewIds.progressBar)?.visibility = View.GONE
                                        goToSejamDialog()
                                    }


                                } else {
                                    // The callback can arrive after the fragment is detached, so
                                    // the UI work is skipped when there is no context.
                                    if (context != null) {
                                        fragmentView.findViewById<ProgressBar>(ViewIds.progressBar)?.visibility = View.GONE
                                        ToastUtils.showError(context, message)
                                        DebugLog.log("A1")

                                    }
                                }
                            }
                        }
                )
    }

    /**
     * Shows the empty-list image and text, then a dialog whose confirm button opens KycActivity
     * and whose cancel button only dismisses. requireView throws if the fragment's view is not
     * created yet.
     */
    fun goToSejamDialog() {
        requireView().findViewById<TextView>(ViewIds.emptyListText).visibility = View.VISIBLE
        fragmentView.findViewById<ImageView>(ViewIds.emptyListImage)?.visibility = View.VISIBLE
        val builder = android.app.AlertDialog.Builder(context)
        val inflater = context?.getSystemService(Activity.LAYOUT_INFLATER_SERVICE)
        val dialogView = inflater.let { (it as LayoutInflater).inflate(R.layout.dialog_warning_clear, null) }
        builder.setView(dialogView)
        builder.create()
        val dialog = builder.show()
        // A transparent window background leaves only the inflated layout's own background
        // visible.
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialogView?.findViewById<TextView>(ViewIds.warningMessageText)?.visibility = View.GONE
        dialogView?.findViewById<Button>(ViewIds.warningCancelButton)?.visibility = View.VISIBLE
        dialogView?.findViewById<Button>(ViewIds.warningCancelButton)?.text=context?.resources?.getString(R.string.cancel)
        dialogView?.findViewById<Button>(ViewIds.warningConfirmButton)?.text=context?.resources?.getString(R.string.go_to_kyc)
        dialogView?.findViewById<TextView>(ViewIds.warningTitleText)?.text=context?.resources?.getString(R.string.not_authorized)
        dialogView.findViewById<Button>(ViewIds.warningConfirmButton).setOnClickListener {
            dialog.dismiss()
            startActivity(Intent(context, KycActivity::class.java))
        }
        dialogView.findViewById<Button>(ViewIds.warningCancelButton).setOnClickListener {
            dialog.dismiss()
        }
    }



    /**
     * Fetches the current account from Horizon and stores its balances, minimum balance and
     * spendable native balance. On the live network it first requires an account name and then
     * three account checks before loading assets; failing them sends the user to
     * UserAgreementActivity. The test network skips both and loads assets after any successful
     * fetch.
     */
    private fun getAccountFirst() {
        if (memory.getNetwork() == memory.LIVE) {
            if (!WalletApplication.accountStore().getAccountName(AppUtils.currentAccount()).isNullOrEmpty()) {
                // Header names and values are packed into a JSON object whose string form goes to
                // the fetch task.
                val requestBodyCall = JSONObject()
                try {
                    requestBodyCall.put("Content-Type", "application/json")
                    requestBodyCall.put("Authorization", memory.loadTokenReal())
                    requestBodyCall.put("platform-version", AppUtils.getPlatformVersion(requireContext()))
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
                HorizonClient.newAccountFetchTask(object : AccountResponseCallback {
                    override fun onAccountResponse(response: AccountResponse?) {

                        DebugLog.log("A")
                        if (context != null) {
                            // The HTTP status comes from a static getter on
                            // AccountsRequestBuilder, not from the response object. A 200 status
                            // with a null response is reported as a server error.
                            val httpStatus = AccountsRequestBuilder.getAccountStatus()

                            fragmentView.findViewById<ProgressBar>(ViewIds.progressBar)?.visibility = View.INVISIBLE
                            fragmentView.findViewById<SwipeRefreshLayout>(ViewIds.swipeRefreshLayout)?.isRefreshing =
                                false
                            // The empty state is shown while the list is still empty.
                            // updateAdapter hides it again once rows exist.
                            if (assetsList.isEmpty()) {
                                fragmentView.findViewById<TextView>(ViewIds.emptyListText)?.visibility =
                                    View.VISIBLE
                                fragmentView.findViewById<ImageView>(ViewIds.emptyListImage)?.visibility =
                                    View.VISIBLE
                            }
                            when (httpStatus) {
                                404 -> {
                                    activity
                                }
                                200 -> {

                                    if (response != null) {
                                        if (response.data != null) {
                                            // Stores the number of entries in the account's data
                                            // map.
                                            SharedCounter.getInstance().count = response.data.size
                                        }
                                        WalletApplication.accountStore()
                                            .saveBalances(AppUtils.currentAccount(), response.balances)
                                        WalletApplication.getUserSession()
                                            .minimumBalance = MinimumBalance(response)


                                        WalletApplication.accountStore()
                                            .saveSpendableBalance(AppUtils.currentAccount(), AccountKeys.getSpendableNativeBalance())

                                        val size = response.balances.size
                                        var isFoundation = false
                                        // With no balances all three flags stay false, so an empty
                                        // account always goes to UserAgreementActivity.
                                        if (size > 0) {
                                            // The account must name the foundation account that
                                            // the agreement sets as its inflation destination.
                                            isFoundation = (response.inflationDestination != null && response.inflationDestination == "GCGX6HG346FYLVVLFQXO6KIS7CXW6TA2U5LY5FVHAI6UULDJRI2WMXXI")
                                        }
                                        var isHomeDomain = false
                                        if (response.balances.size > 0) {
                                            // A substring test on the home domain, not an equality
                                            // test: any home domain containing that text passes.
                                            isHomeDomain =
                                                (response.homeDomain != null && response.homeDomain!!.indexOf(
                                                    "www.wallet.example"
                                                ) >= 0)
                                        }
                                        var checkSkyc = false
                                        if (response.balances.size > 0) {
                                            checkSkyc = checkBalanceAssetCode(response.balances)
                                        }
                                        // All three checks must pass; a matching domain and
                                        // inflation destination without an SKYC balance still go
                                        // to the agreement screen.
                                        if (isHomeDomain && isFoundation && checkSkyc) {
                                            if (context != null) {
                                                loadSupportedAssets()
                                                if (memory.isFirstTime) {
                                                    WalletApplication.getUserSession().pin
                                                }
                                                if (memory.versionShowed != WalletApplication.appVersion) {
                                                    WalletApplication.getUserSession().pin
                                                }
                                            }
                                        } else {
                                            if (context != null) {
                                                val intent =
                                                    Intent(context, UserAgreementActivity::class.java)
                                                requireActivity().startActivity(intent)
                                                requireActivity().finish()
                                            }
                                        }
                                    } else {
                                        ToastUtils.showError(context, getString(R.string.server_error))
                                        DebugLog.log("A2")

                                    }
                                }
                                else -> {
                                    context?.let {
                                        ToastUtils.showError(it, getString(R.string.server_error))
                                        DebugLog.log("A3")
                                    }

                                }
                            }
                        }
                    }
                }, requestBodyCall.toString()).execute()
            } else {
                val activity = activity
                if (activity != null) {
                    val intent = Intent(activity, AccountsManagementActivity::class.java)
                    startActivity(intent)
                    activity.finish()
                }
            }
        } else {
            // Test-network branch. It uses the test token and the app version as platform-version,
            // and has no account-name or agreement checks.
            val requestBodyCall = JSONObject()
            try {
                requestBodyCall.put("Content-Type", "application/json")
                requestBodyCall.put("Authorization", memory.loadTokenTest())
                requestBodyCall.put(
                    "platform-version",
                    WalletApplication.appVersion
                )
            } catch (e: JSONException) {
                e.printStackTrace()
            }

            HorizonClient.newAccountFetchTask(object : AccountResponseCallback {
                override fun onAccountResponse(response: AccountResponse?) {
                    if (context != null) {

                        fragmentView.findViewById<ProgressBar>(ViewIds.progressBar)?.visibility = View.INVISIBLE
                        fragmentView.findViewById<SwipeRefreshLayout>(ViewIds.swipeRefreshLayout)?.isRefreshing = false


                        val httpStatus = AccountsRequestBuilder.getAccountStatus()
                        if (assetsList.isEmpty()) {
                            fragmentView.findViewById<TextView>(ViewIds.emptyListText)?.visibility =
                                View.VISIBLE
                            fragmentView.findViewById<ImageView>(ViewIds.emptyListImage)?.visibility =
                                View.VISIBLE
                        }
                        when (httpStatus) {
                            404 -> {
                                activity
                            }
                            200 -> {

                                if (response != null) {
                                    // Unlike the live branch, a 200 here hides the empty state
                                    // before the asset list has loaded.
                                    fragmentView.findViewById<TextView>(ViewIds.emptyListText)?.visibility =
                                        View.GONE
                                    fragmentView.findViewById<ImageView>(ViewIds.emptyListImage)?.visibility =
                                        View.GONE
                                    if (response.data != null) {
                                        SharedCounter.getInstance().count =
                                            response.data.size
                                    }
                                    WalletApplication.accountStore()
                                        .saveBalances(
                                            AppUtils.currentAccount(),
                                            response.balances
                                        )
                                    WalletApplication.getUserSession()
                                        .setMinimumBalance(
                                            MinimumBalance(
                                                response
                                            )
                                        )


                                    WalletApplication.accountStore()
                                        .saveSpendableBalance(
                                            AppUtils.currentAccount(),
                                            AccountKeys.getSpendableNativeBalance()
                                        )


                                    loadSupportedAssets()
                                } else {
                                    ToastUtils.showError(context, getString(R.string.server_error))
                                    DebugLog.log("A4")

                                }
                            }
                            else -> {
                                ToastUtils.showError(context, getString(R.string.server_error))
                                DebugLog.log("A5")

                            }
                        }
                    }
                }
            }, requestBodyCall.toString()).execute()
        }
    }

    /**
     * Requests the "cf" asset category with the network's token, an "android_v" version string,
     * the UI language and the current account. Both branches then fill map and rebuild the list,
     * but they differ as noted below. getPortfoValue is called right after the request is queued,
     * so the portfolio request runs alongside it rather than after it.
     */
    private fun loadSupportedAssets() {
        fragmentView.findViewById<ProgressBar>(ViewIds.progressBar)?.visibility = View.VISIBLE
        if (memory.getNetwork() == memory.LIVE) {

            val service = ApiClient.createService(SupportedAssetsApi::class.java)
            service.getCrowdFundingAssets(
                    memory.loadTokenReal(), "android_v" + WalletApplication.appVersion, getLang(),"cf",
                    AppUtils.currentAccount()
            ).enqueue(
                    object :
                        Callback<CrowdFundingAssetsResponse> {

                        override fun onFailure(call: Call<CrowdFundingAssetsResponse>, t: Throwable) {
                            Log.i("MyError", "errorrr : " + t.message)

                            context?.let {
                                try {
                                    fragmentView.findViewById<ProgressBar>(ViewIds.progressBar)?.visibility = View.INVISIBLE
                                    ToastUtils.showError(it, getString(R.string.error_supported_assets_message))
                                    fragmentView.findViewById<SwipeRefreshLayout>(ViewIds.swipeRefreshLayout).isRefreshing = false
                                } catch (e: Exception) {
                                    AnalyticsLogger.logTryCatch("CrowdFundingFragment-loadCrowdFundingSupportedAssets", e.message, it)
                                }
                            }
                        }

                        override fun onResponse(
                                call: Call<CrowdFundingAssetsResponse>,
                                response: Response<CrowdFundingAssetsResponse>
                        ) {
                            try {
                                Log.i("responsebodydata", "" + response.code())
                                val gson = Gson()
                                val s = gson.toJson(response.body()?.data)
                                // Logs the response JSON in 1000-character slices. Length 2500
                                // gives max 2 and slices [0,1000), [1000,2000) and [2000,2500);
                                // length 2000 also gives three slices, the last one empty.
                                val max = s.length / 1000
                                if (max >= 0) {
                                    repeat(max + 1) { i ->
                                        val end = if ((i + 1) * 1000 > s.length) {
                                            s.length
                                        } else {
                                            (i + 1) * 1000
                                        }
                                        val s2 = s.substring(i * 1000, end)

                                        Log.i("responsebodydata", s2)
                                    }
                                }
                            } catch (e: Exception) {
                                Log.i("responsebodydata", "error ${e.message}")
                            }

                            if (context != null) {
                                if (response.code() == 200) {
                                    fragmentView.findViewById<SwipeRefreshLayout>(ViewIds.swipeRefreshLayout).isRefreshing = false
                                    // updateAdapter runs here against the emptied map, so the list
                                    // is cleared first; the call after putAll fills it with the
                                    // new entries.
                                    map.clear()
                                    updateAdapter()
                                    map.putAll(
                                            AppUtils.toCrowdFundingMap(
                                                    response.body()?.data
                                            )
                                    )
                                    // The registry's assetCodes set is rebuilt from scratch, and
                                    // each value added is the entry's issuer, not its code.
                                    AssetRegistry.getInstance().assetCodes.clear()
                                    for (key in map.keys) {
                                        DebugLog.logWithTag("keyyyyy",key)

                                    }
                                    map.values.forEach {
                                        AssetRegistry.getInstance().assetCodes.add(it.issuer)
                                    }

                                } else {
                                    // On a non-200 reply the map keeps its old entries, and the
                                    // update below can redraw the list from them.
                                    stopLoading()
                                }
                                if (context != null) {
                                    if (map.isNotEmpty()) updateAdapter()
                                    fragmentView.findViewById<ProgressBar>(ViewIds.progressBar)?.visibility =
                                        View.INVISIBLE
                                }

                            }
                        }
                    }
            )


        } else {
            val service = ApiClient.createService(SupportedAssetsApi::class.java)
            service.getCrowdFundingAssets(
                    memory.loadTokenTest(), "android_v" + WalletApplication.appVersion,
                    getLang(),"cf",    AppUtils.currentAccount()
            ).enqueue(
                    object :
                        Callback<CrowdFundingAssetsResponse> {

                        override fun onFailure(call: Call<CrowdFundingAssetsResponse>, t: Throwable) {
                            context?.let {
                                try {
                                    fragmentView.findViewById<ProgressBar>(ViewIds.progressBar)?.visibility = View.INVISIBLE
                                    fragmentView.findViewById<SwipeRefreshLayout>(ViewIds.swipeRefreshLayout).isRefreshing = false
                                    ToastUtils.showError(it, getString(R.string.error_supported_assets_message))
                                } catch (e: Exception) {
                                    AnalyticsLogger.logTryCatch("CrowdFundingFragment-loadCrowdFundingSupportedAssets", e.message, it)
                                }
                            }
                        }

                        override fun onResponse(
                                call: Call<CrowdFundingAssetsResponse>,
                                response: Response<CrowdFundingAssetsResponse>
                        ) {
                            context?.let {
                                fragmentView.findViewById<SwipeRefreshLayout>(ViewIds.swipeRefreshLayout).isRefreshing = false
                                // The test branch adds to map without clearing it, so entries from
                                // earlier loads stay.
                                map.putAll(
                                        AppUtils.toCrowdFundingMap(
                                                response.body()?.data
                                        )
                                )
                                if (map.isEmpty()) ToastUtils.showError(it, getString(R.string.assets_list_is_empty))
                                else updateAdapter()
                                fragmentView.findViewById<ProgressBar>(ViewIds.progressBar)?.visibility = View.INVISIBLE
                            }
                        }
                    }
            )
        }
        getPortfoValue()
    }


    /**
     * Rebuilds assetsList in two sorted blocks. Held assets come first, from the stored balances
     * looked up in map. After them come supported assets the account does not hold whose display
     * flag is true, sorted by code. Nothing happens when the fragment is detached.
     */
    private fun updateAdapter() {
        if (context != null) {
            assetsList.clear()

            // Added Assets
            assetsList.addAll(convertBalanceToSupportedAsset(WalletApplication.accountStore().getBalances(AppUtils.currentAccount()),map))
            // Only entries with display true from the not-held set are shown.
            val temp = getFilteredSupportedAssets(map)
            val displayTempItems = ArrayList<CrowdFundingSupportedAsset>()
            for (item in temp) if (item.display) displayTempItems.add(item)

            if (temp.isNotEmpty()) {
                displayTempItems.sortBy { it.code }

                for (item in displayTempItems) if (item.type == CrowdFundingSupportedAssetType.NOT_ADDED) break
                assetsList.addAll(displayTempItems)
            }
            Log.i("skefsfesef","size " + assetsList.size)
            if (assetsList.isNotEmpty()) {
                Log.i("skefsfesef","A")
                fragmentView.findViewById<TextView>(ViewIds.emptyListText)?.visibility =
                    View.GONE
                fragmentView.findViewById<ImageView>(ViewIds.emptyListImage)?.visibility =
                    View.GONE
            }
            // The list was changed in place, so a full data-set notification is what redraws the
            // rows.
            adapter.notifyDataSetChanged()
            fragmentView.findViewById<ProgressBar>(ViewIds.progressBar).visibility = View.GONE
        }
    }

    /**
     * Keeps an entry unless its code appears among the held codes and its issuer appears among the
     * held issuers. The two matches need not come from the same balance. With a held "ABC" from
     * issuer G1, an entry "ABC"/G1 is dropped, while "ABC"/G2 and "abc"/G1 are kept, since the
     * comparison is case-sensitive. Balances without a code or issuer add an empty string to the
     * list.
     */
    private fun getFilteredSupportedAssets(supportedAssetsMap: Map<String, CrowdFundingSupportedAsset>): List<CrowdFundingSupportedAsset> {
        return supportedAssetsMap.values.filter { item ->
            (
                    !WalletApplication.accountStore().getBalances(AppUtils.currentAccount())
                            .map { if (it.assetCode.isPresent) it.assetCode.get() else "" }
                            .contains(item.code) ||
                            !WalletApplication.accountStore().getBalances(AppUtils.currentAccount())
                                    .map { if (it.assetIssuer.isPresent) it.assetIssuer.get() else "" }
                                    .contains(item.issuer)
                    )
        }
    }

    /**
     * Resets the session's current asset to native on every resume. It re-sends the push token
     * when it differs from the last one sent, and reloads the account once after another screen
     * submits a trustline.
     */
    override fun onResume() {
        super.onResume()
        try {
            WalletApplication.getUserSession().setCurrAssetCode("native")
            WalletApplication.getUserSession().setCurrAssetName("Paymon")
            WalletApplication.getUserSession().setCurrAssetIssuer("")
        } catch (ignored: Exception) {

        }
        if (memory.loadFireBaseToken() != memory.loadFireBaseTokenSended()) {
            WalletApiClient.getInstance(context).updateFcmToken(memory.loadFireBaseToken())
            // The token is marked as sent right after the update call, without waiting for it to
            // succeed.
            memory.saveFireBaseTokenSended(memory.loadFireBaseToken())
            AnalyticsLogger.logFcmToken(context)

        }

        if (TokenDetailsActivity.isNewTrustSubmitted()) {
            // The flag is cleared before the reload so that the next resume does not reload again.
            TokenDetailsActivity.setNewTrustSubmitted(false)
            getAccountFirst()
        }
    }

    /**
     * Fetches the "cf" portfolio value. Results are posted to the UI thread, and a null value is
     * shown as 0.0. A failure shows "0.0" followed by the currency string with no space, unlike
     * the success text.
     */
    private fun getPortfoValue() {
        WalletApiClient
                .getInstance(requireContext()).getPortfolio({ result: Boolean, data: PortfoValueResponse?, message: String? ->
                    if (result) {
                        if (context != null) {
                            requireActivity().runOnUiThread {
                                fragmentView.findViewById<TextView>(ViewIds.portfoValueText)
                                        .setText(AppUtils.formatDouble(data?.portfoValue ?: 0.0) + " " + getString(
                                                R.string.IRR
                                        )
                                        )
                            }
                        }
                    } else {
                        if (context != null) {
                            requireActivity().runOnUiThread {
                                fragmentView.findViewById<TextView>(ViewIds.portfoValueText)
                                    .setText(
                                        "0.0" + getString(
                                            R.string.IRR
                                        )
                                    )
                            }
                        }
                    }
                }, "cf")
    }


    /**
     * Sent as the language argument of the asset requests.
     */
    private fun getLang(): String {
        return if (memory.isFa()) "fa-IR" else "en-US"
    }


    override fun onSendClicked(assetCode: String, assetName: String, assetIssuer: String) {
        // The balance checked is the clicked asset's own; "PMN" is read as the native balance.
        val curSym = if (assetCode == "PMN") "native" else assetCode.uppercase()
        // Sending requires a positive balance. For "abc" the balance read is "ABC"; a zero balance
        // only shows a toast.
        if (AccountKeys.getBalance(curSym).toDouble() > 0) {
            // "PMN" sets the session to the native asset with an empty issuer; other codes are
            // stored upper-cased, with the given name and issuer.
            if (assetCode == "PMN"){
                WalletApplication.getUserSession().currAssetCode="native"
                WalletApplication.getUserSession().currAssetName="Paymon"
                WalletApplication.getUserSession().currAssetIssuer=""
            }else {
                WalletApplication.getUserSession().setCurrAssetCode(assetCode.uppercase(Locale.getDefault()))
                WalletApplication.getUserSession().setCurrAssetName(assetName)
                WalletApplication.getUserSession().setCurrAssetIssuer(assetIssuer)
            }
            context?.let {
                it.startActivity(
                    AddressManagerActivity.newNormalIntent(requireContext())
                )
            }
        } else {
            ToastUtils.showError(context, getString(R.string.balance_not_enough))
        }
    }

    /**
     * The domain argument is opened as the web view's address.
     */
    override fun onInfoImgClicked(domian: String) {
        val intent = WebViewActivity.newIntent(
                requireContext(),
                getString(R.string.token_info),
                domian)
        startActivity(intent)
    }

    /**
     * Passes its arguments unchanged to getAccount.
     */
    private fun changeTrustLine(
            seed: CharArray,
            asset: Asset,
            remove: Boolean,
            limit: String,
            code: String,
            fee: String,
            fee_destination: String?
    ) {


        getAccount(
                seed,
                asset,
                remove,
                limit,
                code,
                fee,
                fee_destination
        )
    }

    /**
     * Fetches the account again before the trustline change, with the live or test token. The live
     * network hands the result to CrowdFundingPmnCallback and the test network to
     * CrowdFundingBalanceCallback; each receives this fragment and every trustline parameter.
     */
    private fun getAccount(
            seed: CharArray,
            asset: Asset,
            remove: Boolean,
            limit: String,
            code: String,
            fee: String,
            fee_destination: String?
    ) {
        if (memory.getNetwork() == memory.LIVE) {
            val requestBodyCall = JSONObject()
            try {
                requestBodyCall.put("Content-Type", "application/json")
                requestBodyCall.put(
                        "Authorization",
                        memory.loadTokenReal()
                )
                requestBodyCall.put(
                        "platform-version",
                        AppUtils.getPlatformVersion(requireContext())
                )
            } catch (e: JSONException) {
                e.printStackTrace()
            }
            HorizonClient.newAccountFetchTask(
                    CrowdFundingPmnCallback(
                            remove,
                            this,
                            seed,
                            asset,
                            limit,
                            code,
                            fee,
                            fee_destination
                    ), requestBodyCall.toString()
            ).execute()
        } else {
            val requestBodyCall = JSONObject()
            try {
                requestBodyCall.put("Content-Type", "application/json")
                requestBodyCall.put(
                        "Authorization",
                        memory.loadTokenTest()
                )
                requestBodyCall.put(
                        "platform-version",
                        WalletApplication.appVersion
                )
            } catch (e: JSONException) {
                e.printStackTrace()
            }


            HorizonClient.newAccountFetchTask(
                    CrowdFundingBalanceCallback(
                            remove,
                            this,
                            seed,
                            asset,
                            limit,
                            code,
                            fee,
                            fee_destination
                    ), requestBodyCall.toString()
            ).execute()
        }
    }

    /**
     * Submits the change-trust task for the given account. Without a connection it shows the
     * no-network dialog and hides the progress bar. On success it reloads balances, shows a
     * removed or changed message, and after a removal resets the session to the native asset. This
     * fragment is passed as the task's TransactionCallback, so result codes come back through
     * callback.
     */
    fun transaction(
            account: AccountResponse,
            seed: CharArray,
            asset: Asset,
            remove: Boolean,
            limit: String,
            code: String,
            fee: String,
            fee_destination: String?
    ) {

        if (memory.getNetwork() == memory.LIVE) {
            if (NetworkChecker(requireContext()).isConnected) {


                HorizonClient
                        .newChangeTrustTask(
                                object : TransactionResultCallback {
                                    override fun onSuccess() {
                                        if (context != null) {
                                            reloadDataForAdapter()
                                            // Chooses the success message by whether the trustline
                                            // was removed or changed.
                                            if (remove) {
                                                ToastUtils.showSuccess(
                                                        context!!,
                                                        context?.resources?.getString(R.string.asset_removed)
                                                )
                                            } else {
                                                ToastUtils.showSuccess(
                                                        context!!,
                                                        context?.resources?.getString(R.string.success_trustline_changed)
                                                )
                                            }
                                            fragmentView.findViewById<ProgressBar>(ViewIds.progressBar).visibility = View.GONE
                                            if (remove) {
                                                WalletApplication.getUserSession().currAssetCode="native"
                                                WalletApplication.getUserSession().currAssetName="Paymon"
                                                WalletApplication.getUserSession().currAssetIssuer=""
                                            }
                                        }
                                    }

                                    // The live error path only hides the progress bar; the test
                                    // path below also shows the error message.
                                    override fun onError(error: HorizonException) {
                                        if (context != null) {
                                            fragmentView.findViewById<ProgressBar>(ViewIds.progressBar).visibility = View.GONE
                                        }
                                    }
                                },
                                asset,
                                remove,
                                seed,
                                SharedPreferencesHandler(requireContext()),
                                "",
                                requireContext(),
                                account,
                                fee,
                                this, limit, fee_destination
                        )
                        .execute()
            } else {
                NetworkChecker(requireContext()).showNoNetworkDialog()
                fragmentView.findViewById<ProgressBar>(ViewIds.progressBar).visibility = View.GONE

            }
        } else {
            // Test-network branch. Its success path also calls getAccountFirst, so the full load
            // chain runs again.
            if (NetworkChecker(requireContext()).isConnected) {
                HorizonClient
                        .newChangeTrustTask(
                                object : TransactionResultCallback {
                                    override fun onSuccess() {
                                        if (context != null) {
                                            reloadDataForAdapter()
                                            if (remove) {
                                                ToastUtils.showSuccess(
                                                        context!!,
                                                        context?.resources?.getString(R.string.asset_removed)
                                                )
                                            } else {
                                                ToastUtils.showSuccess(
                                                        context!!,
                                                        context?.resources?.getString(R.string.success_trustline_changed)
                                                )
                                            }
                                            fragmentView.findViewById<ProgressBar>(ViewIds.progressBar).visibility = View.GONE
                                            if (remove) {
                                                WalletApplication.getUserSession().currAssetCode="native"
                                                WalletApplication.getUserSession().currAssetName="Paymon"
                                                WalletApplication.getUserSession().currAssetIssuer=""
                                            }
                                            getAccountFirst()

                                        }
                                    }

                                    override fun onError(error: HorizonException) {
                                        context?.let {
                                            ToastUtils.showError(it, error.message(it))
                                            fragmentView.findViewById<ProgressBar>(ViewIds.progressBar).visibility = View.GONE
                                        }
                                    }
                                },
                                asset,
                                remove,
                                seed,
                                memory,
                                "",
                                requireContext(),
                                account,
                                AssetRegistry.getInstance().getFee(code),
                                this, limit, fee_destination
                        )
                        .execute()
            } else {
                NetworkChecker(requireContext()).showNoNetworkDialog()
                fragmentView.findViewById<ProgressBar>(ViewIds.progressBar).visibility = View.GONE

            }
        }
    }


    /**
     * Requests token info for the code. Success hands the data to CrowdFundingTokenInfoRunnable on
     * the UI thread. Failure stores the pending trustline fields, with an empty info list and an
     * empty fee destination, and shows the add dialog with no info rows.
     */
    private fun getTokensInfoRequest(
            asset: Asset,
            remove: Boolean,
            code: String,
            name: String,
            link: String,
            limit: String,
            fee: String
    ) {
        WalletApiClient
                .getInstance(activity).getTrustlineInfo(object : TokenInfoCallback {
                    override fun onResult(
                            result: Boolean,
                            data: TokenInfoData?,
                            message: String?
                    ) {
                        if (result) {
                            if (context != null) {
                                // On success, the dialog is built by CrowdFundingTokenInfoRunnable on the UI
                                // thread instead of here.
                                requireActivity().runOnUiThread(
                                        CrowdFundingTokenInfoRunnable(
                                                this@CrowdFundingFragment,
                                                asset,
                                                code,
                                                name,
                                                link,
                                                limit,
                                                fee,
                                                data,
                                                remove
                                        )
                                )
                            }
                        } else if (context != null) {
                            requireActivity().runOnUiThread {
                            // Checked again because the runnable may run after the fragment has
                            // detached.
                            if (context == null) return@runOnUiThread
                            fragmentView.findViewById<ProgressBar>(ViewIds.progressBar)?.visibility = View.GONE
                            val info = ArrayList<InvoiceItem>()
                            this@CrowdFundingFragment.asset = asset
                            this@CrowdFundingFragment.code = code
                            this@CrowdFundingFragment.name = name
                            this@CrowdFundingFragment.link = link
                            this@CrowdFundingFragment.limit = limit
                            this@CrowdFundingFragment.fee = fee
                            this@CrowdFundingFragment.fee_destination = ""
                            this@CrowdFundingFragment.info = info
                            showDialogTrustLineNew(
                                asset,
                                remove,
                                code,
                                name,
                                link,
                                limit,
                                info,
                                fee,
                                ""
                            )
                            }

                        }
                    }
                }, code)
    }


    /**
     * Asks the user to confirm a removal. Confirm dismisses the dialog and launches
     * WalletManagerActivity with REMOVE_TRUST_REQUEST_CODE_CF; the removal itself happens in
     * onActivityResult from the stored fields. The remove and link arguments are not read here.
     */
    fun showDialogTrustlineRemove(
            asset: Asset,
            remove: Boolean,
            code: String,
            name: String,
            link: String,
            limit: String
    ) {
        val a=AlertDialog.Builder(requireContext())
        val inflater = context?.getSystemService(Context.LAYOUT_INFLATER_SERVICE)
        val v = (inflater as LayoutInflater).inflate(R.layout.cf_trust_line, null)
        a.setView(v)
        a.create()
        val dialog = a.show() as AlertDialog
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        v.findViewById<TextView>(ViewIds.cfDescriptionText).text = ""
        v.findViewById<TextView>(ViewIds.cfMessageText).text = getString(R.string.AreYouSureToRemoveThisToken)
        v.findViewById<TextView>(ViewIds.cfDescriptionText).movementMethod = LinkMovementMethod.getInstance()
        v.findViewById<Button>(ViewIds.confirmButton).text = getString(R.string.remove)
        v.findViewById<TextView>(ViewIds.cfTitleText).text = name + " (" + code.uppercase(Locale.getDefault()) + ")"
        v.findViewById<Button>(ViewIds.confirmButton)?.setOnClickListener {
            context?.let {it1->
                dialog.dismiss()
                startActivityForResult(
                    WalletManagerActivity.newWalletManagerIntent(
                        it1
                    ), REMOVE_TRUST_REQUEST_CODE_CF)
            }
        }
        v.findViewById<Button>(ViewIds.cancelButton).setOnClickListener { dialog.dismiss() }
    }

    /**
     * Requests the "main" asset category with the live token and replaces the registry's
     * supported-asset map with the result, then redraws the list when map has entries.
     */
    private fun updateAllMap() {
        val service = ApiClient.createService(SupportedAssetsApi::class.java)
        service.getAssetsWithQuery(
            memory.loadTokenReal(), "android_v" + WalletApplication.appVersion,
            getLang(),"main",  AppUtils.currentAccount()
        ).enqueue(
            object : Callback<AssetsResponse> {
                override fun onResponse(
                    call: Call<AssetsResponse>,
                    response: Response<AssetsResponse>
                ) {
                    AssetRegistry.getInstance()
                        .setSupportedAssets(
                            AppUtils.toSupportedAssetMap(
                                response.body()?.data
                            )
                        )
                    if (context != null) {

                        if (map.isNotEmpty()) updateAdapter()
                        fragmentView.findViewById<ProgressBar>(ViewIds.progressBar)?.visibility = View.INVISIBLE
                    }
                }

                override fun onFailure(call: Call<AssetsResponse>, t: Throwable) {

                }
            }
        )
    }

    /**
     * Shows the crowd-funding trustline dialog with info rows and five links placed inside one
     * localized message. Unlike showDialogTrustLineNew, confirm does not go through
     * WalletManagerActivity: it picks the seed for the network and calls changeTrustLine at once
     * with the dialog's own arguments.
     */
    fun showDialogTrustline(
        asset: Asset,
        remove: Boolean,
        code: String,
        name: String,
        link: String,
        limit: String,
        info: List<InvoiceItem>?,
        fee: String,
        fee_destination: String?
    ) {
        val ct=requireContext()
        val a = AlertDialog.Builder(ct)
        val inflater = context?.getSystemService(Context.LAYOUT_INFLATER_SERVICE)
        val v = (inflater as LayoutInflater).inflate(R.layout.cf_trust_line, null)
        a.setView(v)
        a.create()
        val dialog = a.show() as AlertDialog
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        val j4: TokenInfoAdapter = TokenInfoAdapter(context, info)
        v.findViewById<ListView>(ViewIds.cfInfoList).adapter = j4
        fragmentView.findViewById<ProgressBar>(ViewIds.progressBar)?.visibility = View.GONE
        val message=getString(R.string.add_tra_dis_cf)
        val messageSpannableString = SpannableString(message)
        val whitepaperClickSpan: ClickableSpan = object : ClickableSpan() {
            override fun onClick(textView: View) {

                // Falls back to a default page when map has no entry or no whitepaper for the
                // code.
                val intent = WebViewActivity.newIntent(context!!, getString(R.string.whitePaperToken), map[code]?.whitepaper ?: "https://www.wallet.example/")
                startActivity(intent)
            }
        }
        val generalWhitePaperClickSpan: ClickableSpan = object : ClickableSpan() {
            override fun onClick(textView: View) {
                val intent = WebViewActivity.newIntent(context!!, getString(R.string.whitePaper), "https://www.walletinfo.example/wp/")
                startActivity(intent)
            }
        }
        val disclaimerClickSpan: ClickableSpan = object : ClickableSpan() {
            override fun onClick(textView: View) {

                val intent = WebViewActivity.newIntent(context!!, getString(R.string.disclaimer), map[code]?.disclaimer ?: "https://www.wallet.example/")
                startActivity(intent)
            }
        }
        val introductionClickSpan: ClickableSpan = object : ClickableSpan() {
            override fun onClick(textView: View) {
                // With no introduction address the web view receives an empty string.
                val intent = WebViewActivity.newIntent(context!!, getString(R.string.instructional_video), map[code]?.introduction?:"")
                startActivity(intent)
            }
        }
        val detailClickSpan: ClickableSpan = object : ClickableSpan() {
            override fun onClick(textView: View) {
                // The details page address is built from the code as passed, without changing its
                // case.
                val link = "https://cf.wallet.example/landing/project/$code"
                val intent = WebViewActivity.newIntent(context!!, getString(R.string.details_of_financing_plan), link)
                startActivity(intent)
            }
        }

        val memory = SharedPreferencesHandler(requireContext())
        // Span positions are fixed character offsets into the localized message, one table for
        // Farsi and one for the other language, and the end offset is exclusive. The English
        // whitepaper link covers characters 73 to 114. If a translation is shorter than an end
        // offset, setSpan throws IndexOutOfBoundsException; if it changes, other words get the
        // links.
        when {
            SettingsHelper.getInstance().isFarsi -> {
                messageSpannableString.setSpan(whitepaperClickSpan, 80, 115, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                messageSpannableString.setSpan(ForegroundColorSpan(Color.BLUE), 80, 115, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                messageSpannableString.setSpan(generalWhitePaperClickSpan, 117, 137, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                messageSpannableString.setSpan(ForegroundColorSpan(Color.BLUE), 117, 137, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                messageSpannableString.setSpan(disclaimerClickSpan, 154, 170, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                messageSpannableString.setSpan(ForegroundColorSpan(Color.BLUE), 154, 170, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                messageSpannableString.setSpan(introductionClickSpan, 171, 185, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                messageSpannableString.setSpan(ForegroundColorSpan(Color.BLUE), 171, 185, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                messageSpannableString.setSpan(detailClickSpan, 187, 209, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                messageSpannableString.setSpan(ForegroundColorSpan(Color.BLUE), 187, 209, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
            else -> {
                messageSpannableString.setSpan(whitepaperClickSpan, 73, 115, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                messageSpannableString.setSpan(ForegroundColorSpan(Color.BLUE), 73, 115, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                messageSpannableString.setSpan(generalWhitePaperClickSpan, 117, 146, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                messageSpannableString.setSpan(ForegroundColorSpan(Color.BLUE), 117, 146, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                messageSpannableString.setSpan(disclaimerClickSpan, 163, 183, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                messageSpannableString.setSpan(ForegroundColorSpan(Color.BLUE), 163, 183, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                messageSpannableString.setSpan(introductionClickSpan, 319, 337, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                messageSpannableString.setSpan(ForegroundColorSpan(Color.BLUE), 319, 337, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                messageSpannableString.setSpan(detailClickSpan, 359, 379, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                messageSpannableString.setSpan(ForegroundColorSpan(Color.BLUE), 359, 379, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
        }
        v.findViewById<TextView>(ViewIds.cfDescriptionText).text = messageSpannableString
        v.findViewById<TextView>(ViewIds.cfDescriptionText).movementMethod = LinkMovementMethod.getInstance()
        v.findViewById<TextView>(ViewIds.cfTitleText).text = name + " (" + code.uppercase(Locale.getDefault()) + ")"
        v.findViewById<Button>(ViewIds.confirmButton).setOnClickListener {
            dialog.dismiss()
            fragmentView.findViewById<ProgressBar>(ViewIds.progressBar).visibility = View.VISIBLE
            // The live network uses the decrypted seed and the test network the test secret seed;
            // both go to the same changeTrustLine call.
            var seed: CharArray
            if (memory.network == memory.LIVE) {
                seed = AccountKeys.getDecryptedSeed(requireContext())
                changeTrustLine(
                    seed,
                    asset,
                    remove,
                    limit,
                    code,
                    fee,
                    fee_destination
                )
            } else {
                seed = AccountKeys.getTestSecretSeed(requireContext())
                changeTrustLine(
                    seed,
                    asset,
                    remove,
                    limit,
                    code,
                    fee,
                    fee_destination
                )
            }
        }

        v.findViewById<Button>(ViewIds.cancelButton).setOnClickListener { dialog.dismiss() }
    }


    /**
     * Shows the add-trust dialog: code, name, registry price, token info rows, a details link, and
     * the logo or the code's first letter. It stores the dialog in trustLineDialog. The add button
     * launches WalletManagerActivity for ADD_TRUST_REQUEST_CODE without dismissing the dialog;
     * onActivityResult dismisses it and submits with the stored fields.
     */
    fun showDialogTrustLineNew(
        asset: Asset,
        remove: Boolean,
        code: String,
        name: String,
        link: String,
        limit: String,
        info: List<InvoiceItem>?,
        fee: String,
        fee_destination: String?
    ) {


        val a = AlertDialog.Builder(requireContext())
        val inflater = context?.getSystemService(Context.LAYOUT_INFLATER_SERVICE)
        val v = (inflater as LayoutInflater).inflate(R.layout.trustline_dialog, null)
        a.setView(v)
        a.create()
        trustLineDialog = a.show()
        trustLineDialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        val j4: TokenInfoAdapter = TokenInfoAdapter(context, info)
        v.findViewById<ListView>(ViewIds.tokenInfoList).adapter = j4
        v.findViewById<ListView>(ViewIds.tokenInfoList).divider = null
        v.findViewById<ListView>(ViewIds.tokenInfoList).dividerHeight = 0

        v.findViewById<TextView>(ViewIds.tokenCodeText).text = code
        v.findViewById<TextView>(ViewIds.tokenNameText).text = name
        // The price is the registry's irr value for the code, formatted, or an empty string when
        // the value is missing.
        v.findViewById<TextView>(ViewIds.tokenPriceText).text =
            (resources.getString(R.string.IRR)) + "  " + AppUtils.formatString(
                AssetRegistry.getInstance().getIrrValue(code) ?: ""
            )

        // The test is case-sensitive: "ABCCF" gets the crowd-funding project page and "abccf" gets
        // the general token page.
        val detailLink =
            if (code.toString().contains("CF")) "https://cf.wallet.example/landing/project/$code"
            else "https://www.walletinfo.example/tokens/$code"

        val spannableString = SpannableString(getString(R.string.trust_line_desc))

        // Make the token details part of the description clickable
        val whitepaperClickableSpan = object : ClickableSpan() {
            override fun onClick(widget: View) {
                val intent = WebViewActivity.newIntent(
                   requireContext(),
                   getString(R.string.token_info),
                  detailLink)
                // The dialog is closed before the web view opens, so returning from it does not
                // show the dialog again.
                trustLineDialog?.dismiss()
                startActivity(intent)
            }
        }

        // Fixed character offsets into the localized description, exclusive at the end. The
        // English link covers characters 147 to 162, and a translation whose text moves must
        // update these numbers.
        if (SettingsHelper.getInstance().isFarsi) {
            spannableString.setSpan(
                whitepaperClickableSpan, 109, 123, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            spannableString.setSpan(
                ForegroundColorSpan(Color.BLUE),
                109,
                123,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        } else {
            spannableString.setSpan(
                whitepaperClickableSpan,
                147,
                163,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            spannableString.setSpan(
                ForegroundColorSpan(Color.BLUE),
                147,
                163,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        }

        v.findViewById<TextView>(ViewIds.trustLineDescText).text = spannableString

        v.findViewById<TextView>(ViewIds.trustLineDescText).movementMethod = LinkMovementMethod.getInstance()

        // Check if logo URL is not empty and load with Glide
        AssetRegistry.getInstance()?.getImage(code)?.takeIf { it.isNotEmpty() }?.let { logoUrl ->
            v.findViewById<TextView>(ViewIds.tokenLetterText).visibility = View.GONE
            v.findViewById<ImageView>(ViewIds.tokenLogoImage).visibility = View.VISIBLE
            Glide.with(requireContext())
                .load(AssetRegistry.getInstance()?.getImage(code) ?: "")
                .into(v.findViewById<ImageView>(ViewIds.tokenLogoImage))
        } ?: run {
            // Set the first letter of code if logo URL is empty or null
            v.findViewById<TextView>(ViewIds.tokenLetterText).visibility = View.VISIBLE
            v.findViewById<ImageView>(ViewIds.tokenLogoImage).visibility = View.GONE
            // Reached when the registry has no image or an empty one. code[0] requires a non-empty
            // code.
            v.findViewById<TextView>(ViewIds.tokenLetterText).text = code[0].toString()
        }


        v.findViewById<Button>(ViewIds.btn_close).setOnClickListener {
            trustLineDialog?.dismiss()

        }

        v.findViewById<Button>(ViewIds.addTrustButton).setOnClickListener {
            context?.let {
                startActivityForResult(
                    WalletManagerActivity.newWalletManagerIntent(
                        it
                    ), ADD_TRUST_REQUEST_CODE
                )
            }
        }
    }


    /**
     * Receives the change-trust task's result message. It shows the message with an info icon on
     * the UI thread, only while the fragment is added, and not when the message is null, empty or
     * the literal "empty".
     */
    @Override
    override fun callback(codes: SubmitTransactionResponse.Extras.ResultCodes?, message: String?) {
        if (isAdded) {
            Log.i("sefse","message  $message")

            requireActivity().runOnUiThread {
                if (context != null&&!message.isNullOrEmpty()&&message!="empty"){
                    ToastUtils.showWithIcon(context, message, R.drawable.info_white)

                }
            }
        }
    }

    /**
     * Entry point from the adapter for a trustline action, always run on the UI thread and skipped
     * when detached. A removal stores the pending fields and shows the remove confirmation. An
     * addition shows the progress bar and requests token info, which leads to the add dialog.
     */
    @Override
    override fun changeTrustline(
            asset: Asset,
            remove: Boolean,
            code: String,
            name: String,
            link: String,
            limit: String,
            fee: String
    ) {
        if (remove) {
            requireActivity().runOnUiThread {
                if (context != null) {
                    this.asset = asset
                    this.code = code
                    this.name = name
                    this.link = link
                    this.limit = limit
                    showDialogTrustlineRemove(
                            asset,
                            remove,
                            code,
                            name,
                            link,
                            limit
                    )
                }
            }
        } else {
            requireActivity().runOnUiThread {
                if (context != null) {
                    fragmentView.findViewById<ProgressBar>(ViewIds.progressBar)?.visibility = View.VISIBLE
                    getTokensInfoRequest(
                            asset,
                            remove,
                            code,
                            name,
                            link,
                            limit,
                            fee
                    )
                }
            }
        }
    }

    @Override
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // The mnemonic request opens MnemonicActivity with the returned mnemonic and its password;
        // a null mnemonic is only logged.
        if (requestCode == DISPLAY_MNEMONIC_REQ) {
            if (resultCode == Activity.RESULT_OK) {
                context?.let {
                    val mnemonic = WalletManagerActivity.getMnemonic(data)
                    if (mnemonic != null) {
                        val mnemonicPass = WalletManagerActivity.getMnemonicPassword(data)
                        startActivity(MnemonicActivity.newIntent(it, mnemonic, mnemonicPass))
                    } else {
                        DebugLog.logError("fatal error: mnemonic is null")
                    }
                }
            }
        } else if (requestCode == REMOVE_TRUST_REQUEST_CODE_CF) {
            // The removal uses the fields stored by changeTrustline with a fixed fee of "50000"
            // and an empty fee destination. A missing asset, limit or code makes the !! throw.
            if (resultCode == Activity.RESULT_OK && context != null) {
                requireActivity().runOnUiThread {
                    fragmentView.findViewById<ProgressBar>(ViewIds.progressBar).visibility = View.VISIBLE
                    if (context != null) {
                        val seed: CharArray
                        if (memory.network == memory.LIVE) {
                            seed = AccountKeys.getDecryptedSeed(requireContext())
                            changeTrustLine(
                                seed,
                                asset!!,
                                true,
                                limit!!,
                                code!!,
                                "50000",
                                ""
                            )
                        } else {
                            seed = AccountKeys.getTestSecretSeed(requireContext())
                            changeTrustLine(
                                seed,
                                asset!!,
                                true,
                                limit!!,
                                code!!,
                                "50000",
                                ""
                            )
                        }
                    }
                }
            }
        } else if (requestCode == ADD_TRUST_REQUEST_CODE) {

            // Only RESULT_OK submits; a cancelled WalletManagerActivity leaves the add dialog open
            // and the pending fields unchanged.
            if (resultCode == Activity.RESULT_OK) {

                // Add-trust confirmation: the dialog kept in trustLineDialog is closed here. The
                // values stored by getTokensInfoRequest or CrowdFundingTokenInfoRunnable then drive the
                // change-trust request.
                trustLineDialog?.dismiss()
                fragmentView.findViewById<ProgressBar>(ViewIds.progressBar).visibility = View.VISIBLE
                var seed: CharArray
                if (memory.network == memory.LIVE) {
                    seed = AccountKeys.getDecryptedSeed(requireContext())
                    changeTrustLine(
                        seed,
                        asset!!,
                        false,
                        limit!!,
                        code!!,
                        fee!!,
                        fee_destination
                    )
                } else {
                    seed = AccountKeys.getTestSecretSeed(requireContext())
                    changeTrustLine(
                        seed,
                        asset!!,
                        false,
                        limit!!,
                        code!!,
                        fee!!,
                        fee_destination
                    )
                }
            }
        }
    }

    /**
     * Inflates the layout and runs setupUI. When cached balances and cached crowd-funding assets
     * both exist, it shows them at once from the registry. It then starts checkCrowdFunding for a
     * signed-in account, so cached rows are replaced when fresh data arrives.
     */
    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {

        if (context != null) {
            StatusBarHelper.setupStatusBar(requireActivity())
        }

        fragmentView = inflater.inflate(R.layout.fragment_crowd_funding, container, false)
        setupUI()

        if (WalletApplication.accountStore().getBalances(AppUtils.currentAccount())
                .isNotEmpty() && AssetRegistry.getInstance().crowdFundingAssets.isNotEmpty()
        ) {
            map.putAll(AssetRegistry.getInstance().crowdFundingAssets)
            updateAdapter()
        } else {
            // Without cached data, assets are loaded here only when there is no current account;
            // with an account, the checkCrowdFunding chain loads them.
            if (AppUtils.currentAccount().isNullOrEmpty()) loadSupportedAssets()
        }
        if (!AppUtils.currentAccount().isNullOrEmpty()) checkCrowdFunding()
        return fragmentView
    }

    /**
     * Called by the adapter's share button with the row's asset code.
     */
    override fun onShareClickListener(assetCode: String) {
        shareParticipationRate(assetCode)
    }

    @Override
    override fun onMnemonicClicked() {
        // The mnemonic check dialog is closed before WalletManagerActivity opens; its result
        // returns under DISPLAY_MNEMONIC_REQ.
        MnemonicCheckDialog.getInstance().closeDialog()
        startActivityForResult(WalletManagerActivity.newMnemonicIntent(requireContext()), DISPLAY_MNEMONIC_REQ)
    }

    /**
     * Re-fetches the account, saves its balances and rebuilds the list from the current map
     * without reloading supported assets. It does nothing when the fragment is not added or
     * offline, and it ignores a null response without checking the HTTP status.
     */
    fun reloadDataForAdapter() {
        if (isAdded) {
            if (NetworkChecker(requireContext()).isConnected) {
                val requestBodyCall = JSONObject()
                try {
                    requestBodyCall.put("Content-Type", "application/json")
                    if (AppUtils.isLiveNetwork()) {
                        requestBodyCall.put("Authorization", memory.loadTokenReal())
                    } else {
                        requestBodyCall.put("Authorization", memory.loadTokenTest())
                    }
                    requestBodyCall.put("platform-version", AppUtils.getPlatformVersion(requireContext()))
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
                HorizonClient.newAccountFetchTask(object : AccountResponseCallback {
                    override fun onAccountResponse(response: AccountResponse?) {
                        if (response != null) {
                            WalletApplication.accountStore()
                                .saveBalances(AppUtils.currentAccount(), response.balances)

                            updateAdapter()
                        }
                    }
                }, requestBodyCall.toString()).execute()
            }
        }
    }

    /**
     * Hides the progress bar and the swipe spinner; it posts to the UI thread so background
     * callbacks can call it.
     */
    fun stopLoading(){
        if (context!=null){
            requireActivity().runOnUiThread{
                fragmentView.findViewById<ProgressBar>(ViewIds.progressBar)?.visibility = View.GONE
                fragmentView.findViewById<SwipeRefreshLayout>(ViewIds.swipeRefreshLayout).isRefreshing = false

            }
        }
    }


    fun setKYCTabListener(listener: KycTabListener) {
        this.kYCTabListener = listener
    }
    /**
     * Shows the given message in a scrollable dialog with a help icon, a close button and a more
     * button. More opens detailsLink, or a default page when it is null, and leaves the dialog
     * open.
     */
    fun showDescriptionDialog(message:String) {
        val builder = android.app.AlertDialog.Builder(context)
        val inflater = context?.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val v = inflater.inflate(R.layout.dialog_warning_clear, null)
        builder.setView(v)
        builder.create()
        val dialog = builder.show()
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        if (v!= null) {
            v.findViewById<ImageView>(ViewIds.warningIcon)?.setImageDrawable(context?.resources?.getDrawable(R.drawable.help_icon))
        }
        v?.findViewById<TextView>(ViewIds.warningMessageText)?.movementMethod = ScrollingMovementMethod()

        v?.findViewById<TextView>(ViewIds.warningMessageText)?.text = message
        v?.findViewById<TextView>(ViewIds.warningTitleText)?.visibility = View.GONE
        v?.findViewById<Button>(ViewIds.warningCancelButton)?.text = context?.resources?.getString(R.string.close)
        v?.findViewById<Button>(ViewIds.warningConfirmButton)?.text = context?.resources?.getString(R.string.more)

        v!!.findViewById<Button>(ViewIds.warningCancelButton).setOnClickListener {
            dialog.dismiss()
        }

        v.findViewById<Button>(ViewIds.warningConfirmButton).setOnClickListener {
            context?.let {
                startActivity(
                        WebViewActivity.newIntent(it,getString(R.string.details),detailsLink?:"https://wallet.example")
                )
            }
        }
    }

}
