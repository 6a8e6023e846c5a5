/*
 * Shows the balance breakdown for one asset in a popup. A caller builds the Intent with newIntent,
 * which carries an image string and an asset code. On creation, the activity reads the asset code
 * back, colours the header by network, and fills text views with values looked up through
 * AccountKeys. The layout is supplied through setContent, which the popup base inflates before
 * this class's onCreate goes on to setupUI.
 */
package io.calrerex.messenger.activities

import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import app.ui.AccountKeys
import app.resources4.ViewIds
import io.calrerex.messenger.R
import io.calrerex.messenger.helpers.AppUtils

class BalanceSummaryExceptPMNActivity : BasePopupActivity() {

    companion object {
        private var IMAGE_KEY = "IMAGE_KEY"
        private var ASSETCODE_KEY = "ASSETCODE_KEY"
        /**
         * The extra keys are private, so this factory is the way to attach the extras that setupUI
         * reads back.
         */
        fun newIntent(context: Context, image: String, assetCode: String): Intent {
            val intent = Intent(context, BalanceSummaryExceptPMNActivity::class.java)
            intent.putExtra(IMAGE_KEY, image)
            intent.putExtra(ASSETCODE_KEY, assetCode)
            return intent
        }
    }

    override fun setContent(): Int {
        return R.layout.activity_balance_summary_except_p_m_n
    }

    /**
     * The toolbar's up arrow behaves like the back button and closes the popup.
     */
    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }

    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)
        // dark status bar icons on android >= 23
        if (Build.VERSION.SDK_INT >= 23)
            window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR

        // This must run after super.onCreate, because the base class inflates the layout that
        // holds these view ids.
        setupUI()
    }

    private fun setupUI() {
        // The main network gets a dark blue header with the test label hidden; any other network
        // gets a red header with the label shown.
        if (AppUtils.isMainNet()){
            findViewById<LinearLayout>(ViewIds.headerLayout).setBackgroundResource(R.color.darkBlue)
            findViewById<TextView>(ViewIds.testNetLabel).visibility = View.GONE

        }else{
            findViewById<LinearLayout>(ViewIds.headerLayout).setBackgroundResource(R.color.testRed)
            findViewById<TextView>(ViewIds.testNetLabel).visibility = View.VISIBLE
        }
        setSupportActionBar(findViewById(ViewIds.toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true);
        supportActionBar?.setDisplayShowHomeEnabled(false);
        supportActionBar?.setDisplayShowTitleEnabled(false);


        // The activity must be started with the asset code extra; if the extras or the key are
        // missing, the `!!` below throws.
        val image = intent.extras?.getString(IMAGE_KEY)
        val assetCode = intent.extras?.getString(ASSETCODE_KEY)

        findViewById<TextView>(ViewIds.assetCodeText).text = assetCode

        findViewById<TextView>(ViewIds.sellingLiabilitiesText).text =
            AppUtils.formatAmount(AccountKeys.getSellingLiabilities(assetCode!!))
        findViewById<TextView>(ViewIds.liabilitiesSummaryText).text =
            AppUtils.formatAmount(AccountKeys.getSellingLiabilities(assetCode))
        findViewById<TextView>(ViewIds.balanceText).text =
            AppUtils.formatAmount(AccountKeys.getBalance(assetCode))
        // The spendable balance is shown exactly as AccountKeys returns it, without going through
        // formatAmount.
        findViewById<TextView>(ViewIds.spendableBalanceText).text =
            AccountKeys.getSpendableBalance(assetCode)
    }
}
