/*
 * Shows a KYC status screen: each onResume first paints any cached status from AssetRegistry, then
 * asks WalletApiClient for a fresh one, caches it and repaints, while a second request refills the
 * dynamic sections list shown in a RecyclerView. updateStatus is the one place that turns a
 * GetKycStatusData into views: per-section badge text and colour, button enabled state and row
 * visibility, and it also saves the national code and calrerexId locally. Buttons open the
 * per-section activities, and the Sejam button opens a dialog whose add action passes on the
 * last-seen sejamStatus. onCreate runs setup before onResume can start getDynamicSections, so the
 * adapter exists when its results arrive.
 */
package io.calrerex.messenger.activities.kyc

import android.app.AlertDialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.ScrollView
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import app.network.WalletApiClient
import app.resources4.ViewIds

import callbacks.DynamicSectionsCallback
import interfaces.KycStatusCallback
import listeners.SectionClickListener

import io.calrerex.messenger.R
import io.calrerex.messenger.WalletApplication
import io.calrerex.messenger.activities.BaseActivity
import io.calrerex.messenger.activities.WebViewActivity
import io.calrerex.messenger.adapters.DynamicSectionAdapter
import io.calrerex.messenger.helpers.AppUtils
import io.calrerex.messenger.helpers.AssetRegistry
import io.calrerex.messenger.models.SharedPreferencesHandler
import io.calrerex.messenger.models.dynamicSections.DynamicSectionsData
import io.calrerex.messenger.models.getKycStatus.GetKycStatusData
import io.calrerex.messenger.views.ToastUtils

class KycActivity : BaseActivity() {
    /**
     * Set only by updateStatus, which asserts a non-null value, so this stays either false or the
     * last server status; the Sejam dialog reads it with !!.
     */
    private var sejamStatus: Boolean? = false
    /**
     * getDynamicSections clears and refills this same list object rather than assigning a new one,
     * then notifies the adapter, which was built with this list in setup; the click listener also
     * indexes it.
     */
    private var dynamicSectionList = ArrayList<DynamicSectionsData>()
    private var adapter: DynamicSectionAdapter? = null

    private fun updateStatus(data: GetKycStatusData?) {
        // Throws if data, data.sejam or its status is null, so the later reads of data and
        // data.sejam in this method need no null checks.
        sejamStatus = data?.sejam?.status!!
        // getKycStatus hides the scroll view and shows the spinner around the request; this
        // reverses both once there is data to show.
        findViewById<ScrollView>(ViewIds.sv_kyc)?.visibility = View.VISIBLE
        findViewById<ProgressBar>(ViewIds.pb_kyc)?.visibility = View.GONE
        findViewById<TextView>(ViewIds.tv_mobile)?.text = data.mobile
        // Shown as "<calrerexId>*wallet.example", so an id of "ali" displays as
        // "ali*wallet.example".
        findViewById<TextView>(ViewIds.tv_calrerex_id)?.text = "${data.calrerexId}*wallet.example"
        SharedPreferencesHandler(this).saveNationalCode(data.nationalId)
        // Stored against the current account; a null calrerexId is saved as an empty string.
        WalletApplication.accountStore().saveCalrerexId(AppUtils.currentAccountId(), data.calrerexId.orEmpty())
        // A true status turns the badge green with the done text; false or null shows the pending
        // text.
        setBackGroundForKyc(findViewById<TextView>(ViewIds.btnKycBasicInformation), data.baseInfo?.status)
        setBackGroundForKyc(findViewById<TextView>(ViewIds.btnKycRefundInformation), data.refund?.status)
        setBackGroundForKyc(findViewById<TextView>(ViewIds.btnKycSejamInformation), data.sejam.status)
        setBackGroundForKyc(findViewById<TextView>(ViewIds.btnKycBankServiceInformation), data.coop?.status)
        setBackGroundForKyc(findViewById<TextView>(ViewIds.btnKycMerchantInformation), data.merchant?.status)

        // A null disable flag leaves the button enabled.
        setDisableButton(findViewById(ViewIds.btnBasicInformation), data.baseInfo?.disable)
        setDisableButton(findViewById(ViewIds.btnRefundInformation), data.refund?.disable)
        setDisableButton(findViewById(ViewIds.btnSejamInformation), data.sejam.disable)
        setDisableButton(findViewById(ViewIds.btnBankServiceInformation), data.coop?.disable)
        setDisableButton(findViewById(ViewIds.btnMerchantInformation), data.merchant?.disable)

        // A missing section object leaves its row visible, since hide then defaults to false; the
        // inquiry row follows coop, the same section as the bank service button.
        setHint(findViewById(ViewIds.ll_base), data.baseInfo?.hide ?: false)
        setHint(findViewById(ViewIds.ll_refund), data.refund?.hide ?: false)
        setHint(findViewById(ViewIds.ll_sejam), data.sejam?.hide ?: false)
        setHint(findViewById(ViewIds.ll_merchant), data.merchant?.hide ?: false)
        setHint(findViewById(ViewIds.ll_inquiry), data.coop?.hide ?: false)
    }

    /**
     * The cached status, if any, is painted at once, which makes the scroll view visible and hides
     * the spinner; the spinner is then shown again while the fresh request runs.
     */
    private fun getKycStatus() {
        findViewById<ScrollView>(ViewIds.sv_kyc)?.visibility = View.GONE
        val oldData = AssetRegistry.getInstance().kycStatus
        if (oldData != null)
            updateStatus(oldData)

        findViewById<ProgressBar>(ViewIds.pb_kyc)?.visibility = View.VISIBLE
        WalletApiClient.getInstance(this).getKycStatus(object : KycStatusCallback {
            override fun onResult(isOk: Boolean?, `object`: GetKycStatusData?, status: String?) {
                when {
                    // isOk is asserted non-null; a successful result goes into AssetRegistry
                    // first, so the next call can paint it before the network answers.
                    isOk!! -> {
                        AssetRegistry.getInstance().setKycStatus(`object`)
                        updateStatus(AssetRegistry.getInstance().kycStatus)
                    }
                    else -> {
                        // On failure the spinner is hidden and the status text shown as a toast;
                        // the scroll view keeps its state, so with no cached data it stays hidden.
                        this@KycActivity?.let {
                            it.findViewById<ProgressBar>(ViewIds.pb_kyc)?.visibility = View.GONE
                            ToastUtils.show(it, status)
                        }
                    }
                }
            }
        })
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_kyc)

        // The light status bar flag needs API 23 (M) or later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR)
        }
        setSupportActionBar(findViewById<Toolbar>(ViewIds.tb_kyc))

        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(false)
        supportActionBar?.setDisplayShowTitleEnabled(false)
        setup()
        listeners()
    }

    /**
     * Both requests run again on every return to this screen, so results saved in the section
     * activities are reflected here.
     */
    override fun onResume() {
        super.onResume()
        getKycStatus()
        getDynamicSections()
    }

    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }

    private fun listeners() {
        findViewById<ImageView>(ViewIds.iv_help).setOnClickListener {
            val title = getString(R.string.walletGuide)
            // The help address includes WalletApplication.appVersion, so each app version opens
            // its own guide page.
            val url = "https://wallet.example/help/android_v" + WalletApplication.appVersion + "/kyc/"
            startActivity(WebViewActivity.createIntent(this, title, url))
        }
        findViewById<Button>(ViewIds.btnBasicInformation)?.setOnClickListener {
            val intent = BasicInformationActivity.createIntent(this)
            startActivity(intent)
        }
        findViewById<Button>(ViewIds.btnRefundInformation)?.setOnClickListener {
            val intent = RefundInformationActivity.createIntent(this)
            startActivity(intent)
        }
        findViewById<Button>(ViewIds.btnSejamInformation)?.setOnClickListener {
            showSejamDialog()
        }
        findViewById<Button>(ViewIds.btnMerchantInformation)?.setOnClickListener {
            val intent = MerchantInfoActivity.createIntent(this)
            startActivity(intent)
        }
        findViewById<Button>(ViewIds.btnBankServiceInformation)?.setOnClickListener {
            val intent = InquiryActivity.createIntent(this)
            startActivity(intent)
        }
    }

    private fun getDynamicSections() {
        WalletApiClient.getInstance(this).getDynamicSections(object : DynamicSectionsCallback {
            // isOk is not checked: a null gObjects empties the list and the adapter is still
            // notified.
            override fun onResult(isOk: Boolean, gObjects: ArrayList<DynamicSectionsData>?, status: String?) {
                dynamicSectionList.clear()
                gObjects?.let {
                    dynamicSectionList.addAll(it)
                }
                adapter?.notifyDataSetChanged()
            }
        })
    }

    private fun setup() {
        val layoutManager = LinearLayoutManager(this)
        adapter = DynamicSectionAdapter(
                this,
                dynamicSectionList,
                object : SectionClickListener {
                    // position indexes dynamicSectionList directly; the id is passed as a string
                    // and a null title as an empty string.
                    override fun onItemClick(position: Int) {
                        startActivity(
                                SegmentsActivity.newIntent(
                                        this@KycActivity,
                                        dynamicSectionList[position].id.toString(),
                                        dynamicSectionList[position].title.orEmpty(),
                                        dynamicSectionList[position].maxCustomLayers
                                )
                        )
                    }
                }
        )
        // Inside apply, a bare adapter would mean the RecyclerView's own property, so the
        // activity's field is qualified with this@KycActivity.
        findViewById<RecyclerView>(ViewIds.rv_dynamic_sections).apply {
            this.layoutManager = layoutManager
            adapter = this@KycActivity.adapter
        }
    }

    private fun setDisableButton(btn: Button?, disable: Boolean?) {
        if (btn != null)
            // true disables the button; false or null enables it.
            btn.isEnabled = !(disable ?: false)
    }

    /**
     * tvKyc must be a non-null TextView, because both branches cast it; only the true branch
     * changes the background.
     */
    private fun setBackGroundForKyc(tvKyc: View?, status: Boolean?) {
        if (status == true) {
            tvKyc?.setBackgroundResource(R.drawable.green_bg)
            (tvKyc as TextView).text = resources.getString(R.string.done)
        } else {
            (tvKyc as TextView).text = resources.getString(R.string.pendingg)
        }
    }

    /**
     * layout must be non-null; a true hide removes the row from the layout with GONE rather than
     * leaving blank space.
     */
    private fun setHint(layout: LinearLayout, hide: Boolean) {
        if (hide) {
            layout.visibility = View.GONE
        } else {
            layout.visibility = View.VISIBLE
        }
    }

    private fun showSejamDialog() {
        val alertDialog = AlertDialog.Builder(this)
        // Reuses the dialog_create_key layout, retitled and with its extra button hidden, for the
        // Sejam choices.
        val dialogView = (getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater).inflate(R.layout.dialog_create_key, null)
        alertDialog.setView(dialogView)
        alertDialog.create()
        // show() both builds and displays the dialog and returns it, so the later dismiss and
        // window calls act on the dialog on screen.
        val dialog = alertDialog.show()
        val window = dialog.window
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialogView.findViewById<TextView>(ViewIds.tv_dialog_title).text = getString(R.string.sejamActions)
        dialogView.findViewById<Button>(ViewIds.btn_dialog_extra).visibility = View.GONE


        dialogView.findViewById<Button>(ViewIds.btn_add_sejam).text = getString(R.string.addSejam)
        dialogView.findViewById<Button>(ViewIds.btn_register_sejam).text = getString(R.string.registerSejam)
        dialogView.findViewById<Button>(ViewIds.btn_authenticate_sejam).text = getString(R.string.authenticatSejam)

        dialogView.findViewById<Button>(ViewIds.btn_add_sejam).setOnClickListener {
            dialog.dismiss()
            // Passes the status painted most recently, or false if updateStatus has not run yet.
            startActivity(AddSejamActivity.createIntent(this@KycActivity, sejamStatus!!))
        }
        dialogView.findViewById<Button>(ViewIds.btn_register_sejam).setOnClickListener {
            // Opens the segments screen with segment id "0" and 0 custom layers.
            startActivity(SegmentsActivity.newIntent(this@KycActivity, "0", "Sejam register", 0))
            dialog.dismiss()
        }
        // Register and authenticate are disabled right after being labelled, so only the add
        // button responds; the register listener stays attached but cannot fire while disabled.
        dialogView.findViewById<Button>(ViewIds.btn_authenticate_sejam).isEnabled = false
        dialogView.findViewById<Button>(ViewIds.btn_register_sejam).isEnabled = false
    }
}
