/*
 * Hosts the main wallet screen: a bottom navigation bar swaps fragments into one content
 * container, a bottom sheet lists stored accounts, and a QR scanner feeds scanned text to
 * ScanInputRouter. onCreate calls showUI, which inflates the layout and binds the navigation bar
 * before setupUI builds the menu, wires the sheet, opens the wallet fragment and attaches the
 * selection listener. Which menu items appear depends on AppUtils.isMainNet() and memory.isFa(),
 * and the same checks choose how a selection is handled. On the first launch showHelper runs a
 * chain of tap-target prompts. The doubleBackToExitPressedOnce flag, shared by onBackPressed and a
 * delayed reset, gates leaving the activity.
 */
package io.calrerex.messenger.activities

import scanner.QrScanResult
import scanner.QrScanner
import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.Typeface
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.ui.NetworkChecker
import app.ui.SoftKeyboardWatcher
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.bottomsheet.BottomSheetBehavior
import uk.co.samuelwall.materialtaptargetprompt.MaterialTapTargetPrompt as TapTargetPrompt
import io.calrerex.messenger.R
import io.calrerex.messenger.WalletApplication
import io.calrerex.messenger.adapters.AccountsManagementAdapter
import io.calrerex.messenger.fragments.CrowdFundingFragment
import io.calrerex.messenger.fragments.ExchangeFragment
import io.calrerex.messenger.fragments.NewWalletFragment
import io.calrerex.messenger.fragments.SettingsFragment
import io.calrerex.messenger.fragments.ShowDappsFragment
import io.calrerex.messenger.helpers.AppUtils
import io.calrerex.messenger.helpers.BlurMenuHelper
import io.calrerex.messenger.helpers.DebugLog
import io.calrerex.messenger.helpers.ScanInputRouter
import io.calrerex.messenger.models.SharedPreferencesHandler
import io.calrerex.messenger.mvvm.effects.WalletViewModel
import io.calrerex.messenger.views.ToastUtils
import org.calrerex.sdk.responses.AccountResponse

/**
 * Implements SoftKeyboardListener only to satisfy the watcher; onToggleSoftKeyboard ignores the
 * visibility change.
 */
class WalletActivity : BaseActivity(), SoftKeyboardWatcher.SoftKeyboardListener {
    private lateinit var networkUtil: NetworkChecker
    /**
     * Built once in showUI and dismissed in onDestroy if it is still on screen; it stays null if
     * building it threw.
     */
    private var dialogTradeAlert: Dialog? = null
    private lateinit var accountManagementAdapter: AccountsManagementAdapter
    /**
     * One list instance reused by manageAccounts, which clears and refills it from preferences
     * before each new adapter is built.
     */
    private val accountsList: ArrayList<String> = ArrayList()
    /**
     * Preferences handler read for isFa, getPart1 and getAccountList and written by setPart1;
     * storeStellarIDinPref builds its own handler from this activity instead of using this field.
     */
    private var memory: SharedPreferencesHandler = SharedPreferencesHandler(null)
    override fun onToggleSoftKeyboard(isVisible: Boolean) {
    }

    /**
     * Builds the trading alert with only a negative button, whose handler cancels the dialog so
     * the cancel listener below also runs.
     */
    private fun createTradingErrorDialog(): Dialog {
        val builder = AlertDialog.Builder(this@WalletActivity)
        builder.setTitle(getString(R.string.trade_alert_title))
        builder.setMessage(getString(R.string.trade_alert_message))
        builder.setNegativeButton(getString(R.string.trade_alert_negative_button)) { dialog, which ->
            dialog.cancel()
        }
        val alertDialog = builder.create()
        // Any cancel, from the button or the back key, moves the bottom-bar check back to the
        // wallet item.
        alertDialog.setOnCancelListener {
            bottomNavigationView?.let { navView ->
                navView.menu.findItem(R.id.nav_wallet)?.isChecked = true
            }
        }

        // Touches outside the dialog do not close it, so the user must use the button or the back
        // key.
        alertDialog.setCanceledOnTouchOutside(false)
        return alertDialog
    }

    /**
     * True for up to 2000 ms after the first back press on the wallet tab; a second press in that
     * window exits.
     */
    private var doubleBackToExitPressedOnce = false

    /**
     * All setup runs through showUI, so the view, navigation bar and listeners exist from the
     * first frame.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        showUI()
    }



    /**
     * Each constant's name is used as the tag of the fragment openFragment places in the content
     * container.
     */
    private enum class WalletSection {
        WALLET,
        TRADING,
        CONTACTS,
        SETTING,
        NETWORK,
        KYC,
        NEW_WALLET,
        COMMERCIAL,
        DAPPS,
        EXCHANGE
    }


    /**
     * Starts the QR-only scanner with the beep off; the result comes back through
     * onActivityResult.
     */
    private fun initiateScan() {
        QrScanner(this)
            .setBeepEnabled(false)
            .setDesiredBarcodeFormats("QR_CODE")
            .initiateScan()
    }

    /**
     * Reloads the account list, binds a fresh adapter to curAccounts, then toggles the sheet: any
     * state other than expanded becomes expanded, and expanded becomes hidden.
     */
    private fun manageAccounts(bottomSheetBehavior: BottomSheetBehavior<LinearLayout>) {
        accountsList.clear()
        accountsList.addAll(memory.getAccountList())
        accountManagementAdapter = AccountsManagementAdapter(this@WalletActivity, accountsList)
        findViewById<RecyclerView>(R.id.curAccounts).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.curAccounts).adapter = accountManagementAdapter

        if (bottomSheetBehavior.state != BottomSheetBehavior.STATE_EXPANDED) {
            bottomSheetBehavior.state = BottomSheetBehavior.STATE_EXPANDED
        } else {
            bottomSheetBehavior.state = BottomSheetBehavior.STATE_HIDDEN
        }
        // Replaces any earlier listener on each call; tapping "add account" hides the sheet before
        // opening CreateAccountInfoActivity.
        findViewById<LinearLayout>(R.id.addAccount)?.setOnClickListener {
            bottomSheetBehavior.state = BottomSheetBehavior.STATE_HIDDEN
            startActivity(CreateAccountInfoActivity.newIntent(this@WalletActivity))
        }
    }

    /**
     * Replaces whatever fragment is in content_container, so only one section is shown at a time
     * and no back-stack entry is added; commit() throws IllegalStateException if run after the
     * activity has saved its state.
     */
    private fun openFragment(fragment: Fragment, section: WalletSection) {
        val transaction = supportFragmentManager.beginTransaction()
        transaction.replace(R.id.content_container, fragment, section.name)
        transaction.commit()
    }

    /**
     * Must run after bottomNavigationView is assigned in showUI, since the lateinit field is read
     * throughout.
     */
    private fun setupUI() {
        val bottomSheet = findViewById<CoordinatorLayout>(R.id.cl_sheet)?.findViewById<LinearLayout>(
            R.id.sheet_accounts
        )
        // The !! throws if cl_sheet or sheet_accounts is missing from the layout, which stops
        // setupUI before the menu is built.
        val bottomSheetBehavior = BottomSheetBehavior.from<LinearLayout>(bottomSheet!!)
        bottomSheetBehavior.state = BottomSheetBehavior.STATE_HIDDEN
        // Peek height comes from the _300sdp dimension and the expanded height is capped at
        // _500sdp.
        bottomSheetBehavior.peekHeight = resources.getDimension(R.dimen._300sdp).toInt()
        bottomSheetBehavior.maxHeight = resources.getDimension(R.dimen._500sdp).toInt()

        bottomSheetBehavior.addBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {

            override fun onSlide(bottomSheet: View, slideOffset: Float) {

            }

            // empty_view acts as a backdrop: shown when the sheet is fully expanded, removed when
            // hidden; other states leave it as it is.
            override fun onStateChanged(bottomSheet: View, newState: Int) {
                DebugLog.log("111 $newState")
                when (newState) {
                    BottomSheetBehavior.STATE_EXPANDED -> {
                        findViewById<View>(R.id.empty_view)?.visibility=View.VISIBLE
                    }
                    BottomSheetBehavior.STATE_HIDDEN -> {
                        findViewById<View>(R.id.empty_view)?.visibility=View.GONE
                    }
                }
            }

        })
        // Tapping the backdrop hides both the sheet and the backdrop itself.
        findViewById<View>(R.id.empty_view)?.setOnClickListener {
            bottomSheetBehavior.state = BottomSheetBehavior.STATE_HIDDEN
            findViewById<View>(R.id.empty_view)?.visibility=View.GONE

        }

        // Hands NewWalletFragment a callback, so a tap inside that fragment opens or closes the
        // accounts sheet here.
        NewWalletFragment.setOnBottomSheetClickListener {
            manageAccounts(bottomSheetBehavior)
        }
        // Clearing first keeps a repeated setupUI from stacking duplicate menu items.
        bottomNavigationView?.menu?.clear()
        findViewById<LinearLayout>(R.id.QRCode).setOnClickListener {
            initiateScan()
        }

        // On main net there are five items, and the isFa flag only decides their order: with isFa
        // the list runs more, DApps, exchange slot, OTC, wallet; without it, wallet comes first
        // and more is last.
        if (AppUtils.isMainNet()) {

            if (memory.isFa()) {
                bottomNavigationView.menu.add(0, R.id.nav_more, 0, getString(R.string.nav_more))
                    .setIcon(R.drawable.menu_more_ic)

                bottomNavigationView.menu.add(0, R.id.nav_dapps, 0, getString(R.string.DApps))
                    .setIcon(R.drawable.menu_dapps_icon)

                // The nav_skyc slot gets an empty title and no icon; it stays in the middle
                // position in both orders.
                bottomNavigationView.menu.add(0, R.id.nav_skyc, 0, "")

                bottomNavigationView.menu.add(0, R.id.nav_crowd_funding, 0, getString(R.string.otc))
                    .setIcon(R.drawable.crowdfunding_ic)
                bottomNavigationView.menu.add(0, R.id.nav_wallet, 0, getString(R.string.nav_wallet))
                    .setIcon(R.drawable.menu_wallet_icon)

            } else {
                bottomNavigationView.menu.add(0, R.id.nav_wallet, 0, getString(R.string.nav_wallet))
                    .setIcon(R.drawable.menu_wallet_icon)
                bottomNavigationView.menu.add(0, R.id.nav_crowd_funding, 0, getString(R.string.otc))
                    .setIcon(R.drawable.crowdfunding_ic)

                bottomNavigationView.menu.add(0, R.id.nav_skyc, 0, "")
                bottomNavigationView.menu.add(0, R.id.nav_dapps, 0, getString(R.string.DApps))
                    .setIcon(R.drawable.menu_dapps_icon)

                bottomNavigationView.menu.add(0, R.id.nav_more, 0, getString(R.string.nav_more))
                    .setIcon(R.drawable.menu_more_ic)
            }

        } else {
            // Off main net only wallet and more are added, and both text and icons are tinted red.
            bottomNavigationView.menu.add(0, R.id.nav_wallet, 0, getString(R.string.nav_wallet))
                .setIcon(R.drawable.ic_wallet)
            bottomNavigationView.menu.add(0, R.id.nav_more, 0, getString(R.string.nav_more)).setIcon(R.mipmap.more_dot)

            bottomNavigationView.itemTextColor = ColorStateList.valueOf(Color.RED)
            bottomNavigationView.itemIconTintList = ColorStateList.valueOf(Color.RED)

        }

        // The guide runs only while getPart1() is false; if showHelper throws after hiding the
        // bar, the bar is made visible again here.
        if (!memory.getPart1()) {
            try {
                showHelper()
            } catch (ex: Exception) {
                bottomNavigationView.visibility = View.VISIBLE
            }

        }

        // The selection listener is attached only further down, so the first wallet fragment is
        // opened directly instead of through the listener.
        bottomNavigationView.menu.findItem(R.id.nav_wallet)?.isChecked = true

        if (bottomNavigationView.selectedItemId == R.id.nav_wallet) {

            openFragment(NewWalletFragment.newInstance(), WalletSection.NEW_WALLET)

        }
        // Every branch returns true, so the tapped item always becomes selected even when no case
        // below matches it.
        bottomNavigationView.setOnNavigationItemSelectedListener { item ->
            if (AppUtils.isMainNet()) {
                val accountStore = WalletApplication.accountStore()
                val accountId: String = AppUtils.ca()
                // Both branches map crowd funding, DApps, more and wallet the same way; nav_skyc
                // opens ExchangeFragment only when accountStore does not contain the id from
                // AppUtils.ca(), and otherwise the tap changes no fragment.
                if (accountStore.contains(accountId)) {
                    when (item.itemId) {
                        R.id.nav_crowd_funding -> {
                            openFragment(CrowdFundingFragment.newInstance(), WalletSection.COMMERCIAL)
                        }
                        R.id.nav_dapps -> {
                            openFragment(ShowDappsFragment.newInstance(), WalletSection.DAPPS)
                        }
                        R.id.nav_more -> {
                            openFragment(SettingsFragment.newInstance(::setLanguage), WalletSection.SETTING)

                        }
                        R.id.nav_wallet -> {
                            openFragment(NewWalletFragment.newInstance(), WalletSection.NEW_WALLET)
                        }
                    }
                } else {
                    when (item.itemId) {

                        R.id.nav_crowd_funding -> {
                            openFragment(CrowdFundingFragment.newInstance(), WalletSection.COMMERCIAL)
                        }
                        R.id.nav_dapps -> {
                            openFragment(ShowDappsFragment.newInstance(), WalletSection.DAPPS)
                        }
                        R.id.nav_more -> {
                            openFragment(SettingsFragment.newInstance(::setLanguage), WalletSection.SETTING)

                        }
                        R.id.nav_skyc -> {
                            openFragment(ExchangeFragment.create(), WalletSection.EXCHANGE)
                        }
                        R.id.nav_wallet -> {
                            openFragment(NewWalletFragment.newInstance(), WalletSection.NEW_WALLET)
                        }
                    }
                }


            } else {


                // Off main net only more and wallet exist in the menu, so only those two ids are
                // handled.
                when (item.itemId) {
                    R.id.nav_more -> {
                        openFragment(SettingsFragment.newInstance(::setLanguage), WalletSection.SETTING)
                    }
                    R.id.nav_wallet -> {
                        openFragment(NewWalletFragment.newInstance(), WalletSection.NEW_WALLET)
                    }


                }

            }
            true
        }

        // Gets the activity-scoped WalletViewModel and observes account for the activity's
        // lifecycle; the observer body takes no action on updates.
        val model = ViewModelProviders.of(this).get(WalletViewModel::class.java)
        model.account.observe(this, Observer<AccountResponse> {

        })
        // Runs after the menu items exist, so their label views are present for the font pass.
        setNavigationBottomfont(this, bottomNavigationView)

    }

    // In every guide step, state 3 moves on to the next step and state 6 brings the navigation bar back
    private fun showHelper() {
        // The bar is hidden while the prompts cover its targets and comes back through the prompt
        // listeners or the timer below.
        bottomNavigationView.visibility = View.GONE
        // One bold typeface is loaded here and shared by every prompt in the chain.
        val tf = Typeface.createFromAsset(assets, "fonts/iran_bold.ttf")
        Typeface.createFromAsset(assets, "fonts/iran_light.ttf")
        TapTargetPrompt.Builder(this)
            .setTarget(findViewById(R.id.wallet_target))
            .setBackgroundColour(resources.getColor(R.color.blue_center_splash))

            .setPrimaryText(getString(R.string.title_menu_guide))
            .setIcon(R.drawable.ic_wallet)
            .setPrimaryTextTypeface(tf)
            .setSecondaryTextTypeface(tf)
            .setFocalRadius(resources.getDimension(R.dimen._40sdp))
            .setFocalPadding(resources.getDimension(R.dimen._50sdp))
            .setSecondaryText(getString(R.string.wallet_menu_guide))
            .setPromptStateChangeListener { _, state ->
                when (state) {
                    6 -> {
                        bottomNavigationView.visibility = View.VISIBLE
                    }
                    3 -> {
                        TapTargetPrompt.Builder(this)
                            .setTarget(findViewById(R.id.crowd_funding_target))
                            .setBackgroundColour(resources.getColor(R.color.blue_center_splash))
                            .setPrimaryTextTypeface(tf)
                            .setSecondaryTextTypeface(tf)
                            .setFocalRadius(resources.getDimension(R.dimen._50sdp))
                            .setPrimaryText(getString(R.string.otc))
                            .setIcon(R.drawable.farabours)
                            .setFocalPadding(resources.getDimension(R.dimen._50sdp))
                            .setSecondaryText(getString(R.string.cf_desc))
                            .setPromptStateChangeListener { _, state ->
                                when (state) {
                                    6 -> {
                                        bottomNavigationView.visibility = View.VISIBLE
                                    }
                                    3 -> {
                                        TapTargetPrompt.Builder(this)
                                            .setBackgroundColour(resources.getColor(R.color.blue_center_splash))
                                            .setTarget(findViewById(R.id.skyc_target))
                                            .setFocalPadding(resources.getDimension(R.dimen._50sdp))
                                            .setPrimaryText(getString(R.string.skyc_menu_title))
                                            .setIcon(R.mipmap.skyc_icon)
                                            .setPrimaryTextTypeface(tf)
                                            .setSecondaryTextTypeface(tf)
                                            .setFocalRadius(resources.getDimension(R.dimen._40sdp))
                                            .setSecondaryText(getString(R.string.skyc_menu_guide))
                                            .setPromptStateChangeListener { _, state ->
                                                when (state) {
                                                    6 -> {
                                                        bottomNavigationView.visibility = View.VISIBLE
                                                    }
                                                    3 -> {
                                                        TapTargetPrompt.Builder(this)
                                                            .setTarget(findViewById(R.id.more_target))
                                                            .setBackgroundColour(resources.getColor(R.color.blue_center_splash))
                                                            .setPrimaryTextTypeface(tf)
                                                            .setSecondaryTextTypeface(tf)
                                                            .setFocalRadius(resources.getDimension(R.dimen._40sdp))
                                                            .setPrimaryText(getString(R.string.more_menu_title))
                                                            .setIcon(R.mipmap.more_dot)
                                                            .setFocalPadding(resources.getDimension(R.dimen._50sdp))
                                                            .setSecondaryText(getString(R.string.more_menu_guide))
                                                            .setPromptStateChangeListener { promptView4, state ->
                                                                when (state) {
                                                                    // The last step, on more_target, also restores the
                                                                    // bar on state 4, besides state 6.
                                                                    4 -> {
                                                                        bottomNavigationView.visibility = View.VISIBLE
                                                                    }
                                                                    6 -> {
                                                                        bottomNavigationView.visibility = View.VISIBLE
                                                                    }
                                                                }
                                                            }
                                                            .show()
                                                    }
                                                }
                                            }
                                            .show()
                                    }
                                }
                            }
                            .show()
                    }
                }
            }
            .show()

        // The flag is stored as soon as the first prompt is shown, so the guide is not offered
        // again even if it is left unfinished.
        memory.setPart1(true)
        // Fallback: 60000 ms (one minute) after the guide starts, the bar is made visible whatever
        // state the prompts are in.
        Handler().postDelayed({
            try {
                runOnUiThread { bottomNavigationView.visibility = View.VISIBLE }
            } catch (ex: Exception) {

            }
        }, 60000)
    }

    /**
     * Unregisters this activity from SoftKeyboardWatcher each time it leaves the foreground.
     */
    override fun onPause() {
        super.onPause()
        SoftKeyboardWatcher.unregister(this)
    }

    fun itemClicked(value: Int) {
    }

    fun getAddIdResponse(
        response: String?,
        dataRetrieved: Boolean,
        statusCode: Int,
        errorMsg: String?
    ) {

    }

    /**
     * Sets the IsKVCDone preference to true if it is not already set; any failure is only printed.
     * showUI calls it only while networkUtil reports a connection.
     */
    private fun storeStellarIDinPref() {
        try {
            val memory = SharedPreferencesHandler(this)
            if (!memory.getIsKVCDone()) {
                memory.saveIsKVCDone(true)
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    /**
     * Results other than RESULT_OK, such as a cancelled scan, are only logged. A successful result
     * is parsed by QrScanner, and a non-null result's contents go to ScanInputRouter along with
     * this activity.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        DebugLog.log("onActivityResult A")

        if (resultCode == Activity.RESULT_OK) {
            val result: QrScanResult? = QrScanner.parseActivityResult(requestCode, resultCode, data)
            DebugLog.log("onActivityResult : $result")
            if (result != null) {
                val qrResult = result.contents
                ScanInputRouter.handleContent(qrResult, this)
            }
        }
    }

    /**
     * On another tab, back returns to the wallet fragment and checks the wallet item. On the
     * wallet tab, back needs two presses within 2000 ms to exit: a press at 0 ms shows the toast,
     * a press at 1500 ms exits, but a press at 2500 ms finds the flag cleared and shows the toast
     * again.
     */
    override fun onBackPressed() {
        bottomNavigationView?.let { navView ->

            if (navView.selectedItemId != R.id.nav_wallet) {
                // Swaps in the wallet fragment directly with the same tag openFragment uses,
                // instead of going through the selection listener.
                val transaction = supportFragmentManager.beginTransaction()
                transaction.replace(R.id.content_container, NewWalletFragment(), WalletSection.NEW_WALLET.name)
                transaction.commit()
                navView.menu.findItem(R.id.nav_wallet)?.isChecked = true
                // Clearing the flag here means returning to the wallet tab always needs a fresh
                // double press to exit.
                this.doubleBackToExitPressedOnce = false
            } else {
                if (doubleBackToExitPressedOnce) {
                    super.onBackPressed()
                    return
                }

                this.doubleBackToExitPressedOnce = true

                ToastUtils.showWithIcon(this, getString(R.string.backMore), R.drawable.info_white)

                // Handler() is bound to the main looper here, so the reset runs on the UI thread
                // after 2000 ms.
                Handler().postDelayed({ doubleBackToExitPressedOnce = false }, 2000)
            }
            // Runs after every back press that does not exit, including the one that only shows
            // the toast.
            BlurMenuHelper.hide()
        }
    }

    /**
     * Dismisses the trading dialog only if it is still on screen, so it is not left attached to a
     * destroyed window.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (dialogTradeAlert?.isShowing == true)
            dialogTradeAlert?.dismiss()
    }

    /**
     * Walks the view tree depth first: each ViewGroup recurses into its children and each TextView
     * leaf gets the light font at 11 sp. Any exception ends the walk without an error.
     */
    fun setNavigationBottomfont(context: Context, v: View) {

        try {
            if (v is ViewGroup) {
                for (i in 0 until v.childCount) {

                    val child = v.getChildAt(i)

                    setNavigationBottomfont(context, child)
                }
            } else if (v is TextView) {
                // The typeface is loaded from assets again for every label found.
                v.setTypeface(Typeface.createFromAsset(assets, "fonts/iran_light.ttf"))
                v.textSize = 11f
            }
        } catch (e: Exception) {
        }

    }

    /**
     * Set in showUI before setupUI runs; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var bottomNavigationView: BottomNavigationView
    /**
     * Order matters: the layout is inflated before any findViewById, and the navigation bar is
     * bound before the dialog and setupUI use it.
     */
    fun showUI() {
        networkUtil = NetworkChecker(this)
        setContentView(R.layout.activity_wallet)
        bottomNavigationView = findViewById(R.id.bottom_navigation_bar)
        // A failure while building the dialog is swallowed, so dialogTradeAlert stays null and
        // onDestroy's null-safe checks skip it.
        try {
            dialogTradeAlert = createTradingErrorDialog()
        } catch (ex: Exception) {

        }
        setupUI()
        if (networkUtil.isConnected()) {
            storeStellarIDinPref()
        }
    }


}
