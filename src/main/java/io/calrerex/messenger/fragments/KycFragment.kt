/*
 * Shows the user's identity-verification (KYC) status as a scrollable screen, plus a server-driven
 * list of extra sections. Each resume, it requests the KYC status and the section list. Any cached
 * status is drawn first, and a fresh result replaces it through updateStatus. That method fills
 * the labels, enables or disables each section's button, hides sections, and stores the national
 * code and id locally. The Sejam button opens a dialog, and the section list opens
 * SegmentsActivity for the tapped item.
 */
package io.calrerex.messenger.fragments

import android.app.AlertDialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.ScrollView
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import app.network.WalletApiClient
import app.resources4.ViewIds

import callbacks.DynamicSectionsCallback
import interfaces.KycStatusCallback
import listeners.SectionClickListener

import io.calrerex.messenger.R
import io.calrerex.messenger.WalletApplication
import io.calrerex.messenger.activities.WebViewActivity
import io.calrerex.messenger.activities.kyc.AddSejamActivity
import io.calrerex.messenger.activities.kyc.BasicInformationActivity
import io.calrerex.messenger.activities.kyc.InquiryActivity
import io.calrerex.messenger.activities.kyc.MerchantInfoActivity
import io.calrerex.messenger.activities.kyc.RefundInformationActivity
import io.calrerex.messenger.activities.kyc.SegmentsActivity
import io.calrerex.messenger.adapters.DynamicSectionAdapter
import io.calrerex.messenger.helpers.AppUtils
import io.calrerex.messenger.helpers.AssetRegistry
import io.calrerex.messenger.models.SharedPreferencesHandler
import io.calrerex.messenger.models.dynamicSections.DynamicSectionsData
import io.calrerex.messenger.models.getKycStatus.GetKycStatusData
import io.calrerex.messenger.views.ToastUtils

class KycFragment : Fragment() {

    /**
     * Stays null until setup runs from onCreateView; getDynamicSections uses a null-safe call on
     * it.
     */
    private var adapter: DynamicSectionAdapter? = null
    /**
     * The adapter gets this same list instance in setup, so refreshes must mutate it in place
     * instead of reassigning it.
     */
    private var dynamicSectionList: ArrayList<DynamicSectionsData> = ArrayList()
    /**
     * Holds the last Sejam status set by updateStatus and is passed to AddSejamActivity; it is
     * false until a status arrives.
     */
    private var sejamStatus: Boolean? = false
    /**
     * Assigned in onCreateView before setup and listeners run, and every later lookup, including
     * the ones in onResume, reads views from it.
     */
    lateinit var fragmentView: View

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        // The light-status-bar flag is applied only on API 23 and above, where it gives dark
        // status bar icons over the primary-dark color.
        activity?.window?.statusBarColor = resources.getColor(R.color.colorPrimaryDark)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            activity?.window?.decorView?.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        }
        fragmentView = inflater.inflate(R.layout.fragment_kyc, container, false)
        setup()
        listeners()
        return fragmentView
    }

    /**
     * Both requests repeat on every resume, so status and sections refresh after returning from
     * any KYC activity opened here.
     */
    override fun onResume() {
        super.onResume()
        getKycStatus()
        getDynamicSections()
    }

    private fun getDynamicSections() {
        WalletApiClient.getInstance(context).getDynamicSections(object : DynamicSectionsCallback {
            // isOk is not checked: the list is cleared and refilled whenever the callback fires,
            // and null data leaves it empty.
            override fun onResult(isOk: Boolean, data: ArrayList<DynamicSectionsData>?, message:String?) {
                dynamicSectionList.clear()
                data?.let {
                    dynamicSectionList.addAll(it)
                }
                // The adapter reads dynamicSectionList directly, so notifying it is enough to
                // redraw the new contents.
                adapter?.notifyDataSetChanged()
            }

        })
    }

    private fun getKycStatus() {
        // Content is hidden first; if a cached status exists, updateStatus shows it again at once,
        // so users see cached data instead of a blank screen.
        fragmentView.findViewById<ScrollView>(ViewIds.sv_content)?.visibility = View.GONE
        if (AssetRegistry.getInstance().kycStatus != null) {
            updateStatus(AssetRegistry.getInstance().kycStatus)
        }
        // Set after the cached render so the spinner also shows over cached content while the
        // fresh request runs.
        fragmentView.findViewById<ProgressBar>(ViewIds.progress_bar)?.visibility = View.VISIBLE
        WalletApiClient.getInstance(requireContext()).getKycStatus(object : KycStatusCallback {
            override fun onResult(isOk: Boolean?, data: GetKycStatusData?, message: String?) {
                if (isOk!!) {
                    // The fresh status is cached in AssetRegistry first, so the next getKycStatus
                    // call can render it immediately.
                    AssetRegistry.getInstance().setKycStatus(data)
                    updateStatus(AssetRegistry.getInstance().kycStatus)
                } else if (context != null) {
                    fragmentView.findViewById<ProgressBar>(ViewIds.progress_bar)?.visibility = View.GONE
                    context?.let { ToastUtils.show(it, message) }
                }
            }
        })
    }

    private  fun listeners() {
        // The help page address contains the app version, so the guide shown matches the installed
        // version.
        fragmentView.findViewById<ImageView>(ViewIds.iv_help).setOnClickListener(View.OnClickListener { view: View? ->
            startActivity(
                WebViewActivity.createIntent(
                    requireContext(),
                    getString(R.string.walletGuide),
                    "https://wallet.example/help/android_v" + WalletApplication.appVersion + "/kyc/"
                )
            )
        })

        fragmentView.findViewById<Button>(ViewIds.btn_base_info)?.setOnClickListener {
            startActivity(BasicInformationActivity.createIntent(requireContext()))
        }
        fragmentView.findViewById<Button>(ViewIds.btn_refund)?.setOnClickListener {
            startActivity(RefundInformationActivity.createIntent(requireContext()))
        }
        fragmentView.findViewById<Button>(ViewIds.btn_sejam)?.setOnClickListener {
            showSejamDialog()
        }
        fragmentView.findViewById<Button>(ViewIds.btn_merchant)?.setOnClickListener {
            startActivity(MerchantInfoActivity.createIntent(requireContext()))
        }

        fragmentView.findViewById<Button>(ViewIds.btn_inquiry)?.setOnClickListener {
            startActivity(InquiryActivity.createIntent(requireContext()))
        }
    }

    /**
     * Only a true status sets the green background and "done" text; false or null sets only the
     * pending text and leaves the background as it is.
     */
    private fun setBackGroundForKyc(tvKyc: View?, status: Boolean?) {
        context?.let {
            if (status == true) {
                tvKyc?.setBackgroundResource(R.drawable.green_bg)
                (tvKyc as TextView).text = it.resources.getString(R.string.done)
            } else {
                (tvKyc as TextView).text = it.resources.getString(R.string.pendingg)
            }
        }
    }


    private fun setDisableButton(btn: Button?, disable: Boolean?) {
        context?.let {
            // The button is enabled unless disable is exactly true. For example, disable = null or
            // false gives isEnabled = true, and disable = true gives false.
            if (btn != null) {
                btn.isEnabled = disable != true
            }
        }
    }

    // Hides the section when the server marks it as hidden
    private fun setHint(layout: LinearLayout, z1: Boolean) {
        // Does nothing while the fragment is detached. Callers pass hide ?: false, so a missing
        // hide flag keeps the section visible.
        if (context != null) {
            if (z1) {
                layout.visibility = View.GONE
            } else {
                layout.visibility = View.VISIBLE
            }
        }
    }

    private fun setup() {
        val layoutManager = LinearLayoutManager(context)
        adapter = DynamicSectionAdapter(
            requireContext(),
            dynamicSectionList,
            object : SectionClickListener{
                override fun onItemClick(position: Int) {
                    // The position indexes the same list the adapter displays, so it matches the
                    // tapped row.
                    val data = dynamicSectionList[position]
                    // The section id is passed as a string and a null title as empty text,
                    // together with the section's maxCustomLayers value.
                    startActivity(SegmentsActivity.newIntent(
                        context!!,
                        data.id.toString(),
                        data.title ?: "",
                        data.maxCustomLayers
                    ))
                }
            }
        )
        fragmentView.findViewById<RecyclerView>(ViewIds.rv_dynamic_sections).layoutManager = layoutManager
        fragmentView.findViewById<RecyclerView>(ViewIds.rv_dynamic_sections).adapter = adapter

    }


    private fun showSejamDialog() {
        val dialog: AlertDialog
        // The dialog reuses the dialog_create_key layout; its buttons are relabeled below for the
        // Sejam actions.
        val alertDialog = AlertDialog.Builder(context)
        val layoutInflater: LayoutInflater = context?.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val dialogView: View = layoutInflater.inflate(R.layout.dialog_create_key, null)
        alertDialog.setView(dialogView)
        alertDialog.create()
        dialog = alertDialog.show()
        // The transparent window background lets the layout's own background and shape show
        // instead of the default dialog frame.
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        dialogView.findViewById<TextView>(ViewIds.tv_dialog_title).text = getString(R.string.sejamActions)
        // The layout's extra button is not used here.
        dialogView.findViewById<Button>(ViewIds.btn_dialog_extra).visibility = View.GONE
        dialogView.findViewById<Button>(ViewIds.btn_add_sejam).text = getString(R.string.addSejam)
        dialogView.findViewById<Button>(ViewIds.btn_register_sejam).text = getString(R.string.registerSejam)
        dialogView.findViewById<Button>(ViewIds.btn_authenticate_sejam).text = getString(R.string.authenticatSejam)

        dialogView.findViewById<Button>(ViewIds.btn_add_sejam).setOnClickListener {
            dialog.dismiss()
                // The dialog closes before AddSejamActivity starts; the activity receives the
                // Sejam status from the last updateStatus call.
                context?.let { it1 -> activity?.startActivity(AddSejamActivity.createIntent(it1,sejamStatus!!)) }
        }
        dialogView.findViewById<Button>(ViewIds.btn_register_sejam).setOnClickListener {
            // Registration opens SegmentsActivity with a fixed id of "0", a fixed title and 0
            // custom layers, not a server-provided section.
            startActivity(SegmentsActivity.newIntent(
                requireContext(),
                "0",
                "Sejam register",
                0
            ))
            dialog.dismiss()
        }
        // Both buttons are disabled after setup, so only the add-Sejam button responds while the
        // dialog is open.
        dialogView.findViewById<Button>(ViewIds.btn_authenticate_sejam).isEnabled = false
        dialogView.findViewById<Button>(ViewIds.btn_register_sejam).isEnabled = false
    }

    companion object {
    }

    private fun updateStatus(kycStatus: GetKycStatusData?) {
        // Sejam status is read first because the dialog's add-Sejam action depends on it.
        sejamStatus = kycStatus?.sejam?.status!!
        // Showing content and hiding the spinner here covers both the cached render and the fresh
        // server render.
        fragmentView.findViewById<ScrollView>(ViewIds.sv_content)?.visibility = View.VISIBLE
        fragmentView.findViewById<ProgressBar>(ViewIds.progress_bar)?.visibility = View.GONE
        fragmentView.findViewById<TextView>(ViewIds.tv_mobile)?.text = kycStatus.mobile
        // The displayed id is calrerexId followed by a fixed suffix.
        fragmentView.findViewById<TextView>(ViewIds.tv_calrerex_id)?.text = kycStatus.calrerexId + "*wallet.example"
        // The national code and id are persisted each time a status is rendered, including from
        // the cache; a null id is stored as an empty string under the current user key.
        SharedPreferencesHandler(context).saveNationalCode(kycStatus.nationalId)
        WalletApplication.accountStore().saveCalrerexId(AppUtils.getUserKey(), kycStatus.calrerexId ?: "")

        // Each status label uses green and "done" only when its section's status is true.
        setBackGroundForKyc(fragmentView.findViewById<TextView>(ViewIds.tv_base_info_status), kycStatus.baseInfo?.status)
        setBackGroundForKyc(fragmentView.findViewById<TextView>(ViewIds.tv_refund_status), kycStatus.refund?.status)
        setBackGroundForKyc(fragmentView.findViewById<TextView>(ViewIds.tv_sejam_status), kycStatus.sejam.status)
        setBackGroundForKyc(fragmentView.findViewById<TextView>(ViewIds.tv_coop_status), kycStatus.coop?.status)
        setBackGroundForKyc(fragmentView.findViewById<TextView>(ViewIds.tv_merchant_status), kycStatus.merchant?.status)

        setDisableButton(fragmentView.findViewById<Button>(ViewIds.btn_base_info), kycStatus.baseInfo?.disable)
        setDisableButton(fragmentView.findViewById<Button>(ViewIds.btn_refund), kycStatus.refund?.disable)
        setDisableButton(fragmentView.findViewById<Button>(ViewIds.btn_sejam), kycStatus.sejam.disable)
        // The inquiry button is enabled or disabled by the coop section's flag.
        setDisableButton(fragmentView.findViewById<Button>(ViewIds.btn_inquiry), kycStatus.coop?.disable)
        setDisableButton(fragmentView.findViewById<Button>(ViewIds.btn_merchant), kycStatus.merchant?.disable)
        setHint(fragmentView.findViewById<LinearLayout>(ViewIds.ll_base), kycStatus.baseInfo?.hide ?: false)
        setHint(fragmentView.findViewById<LinearLayout>(ViewIds.ll_refund), kycStatus.refund?.hide ?: false)
        setHint(fragmentView.findViewById<LinearLayout>(ViewIds.ll_sejam), kycStatus.sejam?.hide ?: false)
        setHint(fragmentView.findViewById<LinearLayout>(ViewIds.ll_merchant), kycStatus.merchant?.hide ?: false)
        // The inquiry row is likewise hidden by the coop section's hide flag, matching the button
        // mapping above.
        setHint(fragmentView.findViewById<LinearLayout>(ViewIds.ll_inquiry), kycStatus.coop?.hide ?: false)

    }

}
