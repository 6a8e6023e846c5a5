/*
 * Hosts a tabbed path payment screen whose help button shows an image that matches the selected
 * tab. onCreate runs setup first, which reads the address extra and configures the toolbar. It
 * then builds the pager, so the adapter receives that address. Each page change goes through
 * manageTab, which swaps the help image URL that the button's click listener reads when tapped. A
 * companion flag set by createSendIntent makes the pager open once on the second tab.
 */
package io.calrerex.messenger.activities

import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import androidx.appcompat.widget.Toolbar
import androidx.viewpager.widget.ViewPager
import app.resources4.ViewIds
import com.google.android.material.tabs.TabLayout
import listeners.LaunchWalletListener
import io.calrerex.messenger.R
import io.calrerex.messenger.adapters.PathPaymentPagerAdapter
import io.calrerex.messenger.helpers.DialogHelper

class PathPaymentActivity : BaseActivity(), LaunchWalletListener {

    companion object {
        const val ARG_ADDRESS_DATA = "ARG_ADDRESS_DATA"
        const val ASSET_CODE_SEND = "ASSET_CODE_SEND"
        const val ISSUER_TOKEN = "ISSUER_TOKEN"
        const val AMOUNT_TOKEN = "AMOUNT_TOKEN"
        const val MEMO = "MEMO"
        const val ASSET_CODE_RECEIVE = "ASSET_CODE_RECEIVE"

        // When set, the second tab is selected on start
        private var isPayIRR = false

        /**
         * Builds an intent carrying only the address, leaving the tab-selection flag untouched.
         */
        fun createIntent(context: Context, address: String): Intent {
            val intent = Intent(context, PathPaymentActivity::class.java)
            intent.putExtra(ARG_ADDRESS_DATA, address)
            return intent
        }

        /**
         * Sets the shared flag as soon as the intent is built, not when the activity starts, so
         * the next created instance opens on the second tab.
         */
        fun createSendIntent(context: Context, address: String, code_send: String, issuer: String, amount: String, memo: String): Intent {
            setPayIRR(true)
            val intent = Intent(context, PathPaymentActivity::class.java)
            intent.putExtra(ARG_ADDRESS_DATA, address)
            intent.putExtra(ASSET_CODE_SEND, code_send)
            intent.putExtra(ISSUER_TOKEN, issuer)
            intent.putExtra(AMOUNT_TOKEN, amount)
            intent.putExtra(MEMO, memo)
            return intent
        }

        fun setPayIRR(payIRR: Boolean) {
            isPayIRR = payIRR
        }
    }

    /**
     * Stays empty when the launching intent has no address extra.
     */
    var address = ""

    var helpText = ""
    /**
     * Holds the help image URL for the current tab and starts as the first tab's URL.
     */
    var helpImage = ""

    private fun iniViewpager() {
        val viewPager = findViewById<ViewPager>(ViewIds.viewPager)
        viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}

            override fun onPageSelected(position: Int) {
                manageTab(position)
            }

            override fun onPageScrollStateChanged(state: Int) {}
        })
        val adapter = PathPaymentPagerAdapter(supportFragmentManager, this, address)
        viewPager.adapter = adapter
        // Keeping every page offscreen means switching tabs never destroys and recreates a
        // fragment.
        viewPager.offscreenPageLimit = adapter.count
        val tabLayout = findViewById<TabLayout>(ViewIds.tabLayout)
        tabLayout.setupWithViewPager(viewPager)

        // The flag lives in the companion object, so it is shared by every instance; it holds
        // whatever value createSendIntent or setPayIRR last set until it is read and cleared here.
        if (isPayIRR) {
            // Index 1 is the second tab, so the adapter must supply at least two pages.
            tabLayout.selectTab(tabLayout.getTabAt(1))
            setPayIRR(false)
        }
    }

    private fun setup() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        }
        setSupportActionBar(findViewById<Toolbar>(ViewIds.toolbar))
        val actionBar = supportActionBar
        actionBar?.setDisplayHomeAsUpEnabled(true)
        actionBar?.setDisplayShowHomeEnabled(false)
        actionBar?.setDisplayShowTitleEnabled(false)

        if (intent?.hasExtra(ARG_ADDRESS_DATA)!!) {
            address = intent.getStringExtra(ARG_ADDRESS_DATA).toString()
        }

        helpImage = DialogHelper.pathPaymentSendUrl
        // The listener reads helpImage when it is tapped rather than when it is set, so it always
        // uses the value manageTab stored most recently.
        findViewById<ImageView>(ViewIds.helpButton).setOnClickListener {
            DialogHelper.showImageDialog(helpImage, this)
        }
    }

    fun manageTab(position: Int) {
        // Positions other than 0 and 1 leave helpImage at its previous value.
        when (position) {
            0 -> {
                helpImage = DialogHelper.pathPaymentSendUrl
            }
            1 -> {
                helpImage = DialogHelper.pathPaymentReceiveUrl
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_path_payment)

        // Must run before iniViewpager, because the adapter is built with the address that setup
        // reads.
        setup()
        iniViewpager()
    }

    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }

    /**
     * Forwards the listener callback to the base activity's launchWallet.
     */
    override fun onLaunchWallet() {
        launchWallet()
    }
}
