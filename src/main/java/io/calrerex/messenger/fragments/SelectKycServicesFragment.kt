/*
 * Shows the signed-in user's KYC profile and enables four KYC actions based on three status flags
 * fetched from the server. onCreateView inflates the layout and starts two independent requests
 * through CalrerexRequestHandler. One fills the profile text views and saves most of those values
 * to preferences. The other sets the flags, enables the buttons, and writes a branch-visit message
 * or a fallback text. Click listeners are attached right away, before either callback returns, and
 * each re-checks its flags when tapped, so taps made before the status arrives do nothing.
 */
package io.calrerex.messenger.fragments

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.fragment.app.Fragment

import io.calrerex.messenger.R
import io.calrerex.messenger.activities.kyc.BuyKycActivity
import io.calrerex.messenger.activities.kyc.Kyc_zero_activity
import io.calrerex.messenger.activities.kyc.SegmentListActivity
import io.calrerex.messenger.activities.kyc.SegmentSelectorActivity
import io.calrerex.messenger.models.SharedPreferencesHandler
import io.calrerex.messenger.remote.CalrerexInterfaces.JsonCallback
import io.calrerex.messenger.remote.CalrerexInterfaces.KycDataCallBack
import io.calrerex.messenger.remote.CalrerexRequestHandler
import io.calrerex.messenger.views.MyToast

import org.json.JSONObject

class SelectKycServicesFragment : Fragment() {

    companion object {

        /**
         * Takes no arguments and puts nothing in a Bundle, so the fragment needs no setup before
         * it is shown.
         */
        fun newInstance(): SelectKycServicesFragment {
            return SelectKycServicesFragment()
        }
    }

    /**
     * All three flags start false and are overwritten only by a successful status response. The
     * buttons and their click listeners read the same flags, so the enabled state and the click
     * behaviour stay consistent.
     */
    var skyc_approved: Boolean = false
    var skyc_balance: Boolean = false
    var skyc_trustline: Boolean = false
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_select_kyc_services, container, false)
        // Both requests are asynchronous, so listener(view) runs before either callback has filled
        // the views or set the flags.
        getData(view)
        getStatus(view)
        listener(view)

        return view
    }
    /**
     * Shows the loader, requests the tracking status, and turns the three returned booleans into
     * button states. It then writes either the bank-branch instructions or a no-information
     * message into tv_status.
     */
    private fun getStatus(view: View?) {
        if (view != null) {
            val loader = view.findViewById<ProgressBar>(R.id.loader)
            if (loader != null) {
                loader.visibility = View.VISIBLE
            }
        }
        // The loader is hidden first in the callback for every result, even when the fragment is
        // no longer added.
        CalrerexRequestHandler.getInstance(context)
            .retrieveTracking(object : JsonCallback {
                override fun callback(result: Boolean, message: String?, jsonData: JSONObject?) {
                    if (view != null) {
                        val loader = view.findViewById<ProgressBar>(R.id.loader)
                        if (loader != null) loader.visibility = View.GONE
                    }
                    // getString needs an attached fragment, so a response that arrives after
                    // detaching only hides the loader.
                    if (isAdded) {
                        if (result) {
                            try {
                                // A missing key throws a JSONException, which the catch below
                                // handles. Flags read before that key keep their new values, and
                                // the rest keep their old ones. For example, if SKYC_balance is
                                // absent, skyc_approved is updated but skyc_balance and
                                // skyc_trustline are not, and no button is updated.
                                val data = jsonData!!.getJSONObject("results")
                                skyc_approved = data.getBoolean("SKYC_approved")
                                skyc_balance = data.getBoolean("SKYC_balance")
                                skyc_trustline = data.getBoolean("SKYC_trustline")
                                if (view != null) {
                                    val btnRequest = view.findViewById<Button>(R.id.btn_request)
                                    // btn_request and retrieve_IPFS_file both follow
                                    // skyc_trustline. tracking_KYC follows skyc_approved alone.
                                    if (btnRequest != null) btnRequest.isEnabled = skyc_trustline
                                }
                                if (view != null) {
                                    val btnTracking = view.findViewById<Button>(R.id.tracking_KYC)
                                    if (btnTracking != null) btnTracking.isEnabled = skyc_approved
                                }
                                if (view != null) {
                                    val btnRequest = view.findViewById<Button>(R.id.request_for_KYC)
                                    // This button needs both flags. For example, approved=true and
                                    // balance=false leaves it disabled while tracking_KYC is
                                    // enabled.
                                    if (btnRequest != null) btnRequest.isEnabled =
                                        skyc_balance && skyc_approved
                                }
                                if (view != null) {
                                    val btnFetch = view.findViewById<Button>(R.id.retrieve_IPFS_file)
                                    if (btnFetch != null) btnFetch.isEnabled = skyc_trustline
                                }
                                // The message is built only when all four fields are non-empty. If
                                // any of the four keys is absent, getString throws and the catch
                                // block shows the no-information text.
                                if (data != null && data.getString("bank_name_fa").length > 0 && data.getString(
                                        "branch_name_fa"
                                    ).length > 0 &&
                                    data.getString("branch_address_fa").length > 0 && data.getString(
                                        "tracking_code"
                                    ).length > 0)
                                {
                                    // Builds a sentence that directs the user to the named bank
                                    // branch at its address and ends with the tracking code.
                                    val msg =
                                        "به بانک " + data.getString("bank_name_fa") + " شعبه " + data.getString(
                                            "branch_name_fa"
                                        ) + " به آدرس " + data.getString("branch_address_fa") + "  مراجعه نمایید.  شماره پیگیری : " + data.getString(
                                            "tracking_code"
                                        )
                                    view!!.findViewById<TextView>(R.id.tv_status).text = msg
                                } else {
                                    view!!.findViewById<TextView>(R.id.tv_status).text =
                                        getString(R.string.NoInformationtoDisplay)
                                }

                            } catch (e: Exception) {
                                if (view != null) {
                                    val txt = view.findViewById<TextView>(R.id.tv_status)
                                    if (txt != null) txt.text =
                                        getString(R.string.NoInformationtoDisplay)
                                }
                            }
                        } else {
                            if (view != null) {
                                val txt = view.findViewById<TextView>(R.id.tv_status)
                                if (txt != null) txt.text = getString(R.string.NoInformationtoDisplay)
                            }
                        }
                    }
                }
            })

    }

    /**
     * Requests the stored KYC profile and fills the name, phone, national code, email and id
     * views. On failure, the server message is shown as a toast. context!! is evaluated here, so
     * this must be called while the fragment is attached, as it is from onCreateView.
     */
    private fun getData(view: View?) {
        CalrerexRequestHandler.getInstance(context!!)
            .getKYCInformation(object : KycDataCallBack {
                // On success, five fields are shown. The first five values are then saved to
                // preferences, and the last name is displayed but not saved. An absent key reads
                // as an empty string, and an empty id is not saved.
                override fun kvcCallback(jsonObject: JSONObject?, isSuccess: Boolean, message: String?) {
                    if (isSuccess) {
                        if (view != null) {
                            val txt = view.findViewById<TextView>(R.id.tv_calrerexId)
                            // The shown id is the calrerex_id with this fixed suffix appended. Only
                            // the bare id is saved below.
                            if (txt != null) txt.text =
                                jsonObject!!.optString("calrerex_id") + "*federation.example"
                        }
                        if (view != null) {
                            val txt = view.findViewById<TextView>(R.id.tv_phone)
                            if (txt != null) txt.text = jsonObject!!.optString("mobile")
                        }
                        if (view != null) {
                            val txt = view.findViewById<TextView>(R.id.tv_nationalCode)
                            if (txt != null) txt.text = jsonObject!!.optString("national_id")
                        }
                        if (view != null) {
                            val txt = view.findViewById<TextView>(R.id.tv_name)
                            // optString yields an empty string for an absent key. With no
                            // last_name, the view shows the first name followed by a trailing
                            // space.
                            if (txt != null) txt.text = jsonObject!!.optString("first_name") + " " + jsonObject!!.optString("last_name")
                        }
                        if (view != null) {
                            val txt = view.findViewById<TextView>(R.id.tv_email)
                            if (txt != null) txt.text = jsonObject!!.optString("email")
                        }
                        // The preferences are written even when the view is null, because saving
                        // does not depend on the views being present.
                        val sharedPreferencesHandler = SharedPreferencesHandler(context)
                        sharedPreferencesHandler.saveEmailAddress(jsonObject!!.optString("email"))
                        sharedPreferencesHandler.saveFirstName(jsonObject!!.optString("first_name"))
                        sharedPreferencesHandler.saveNationalCode(jsonObject!!.optString("national_id"))
                        sharedPreferencesHandler.savePhoneNumber(jsonObject!!.optString("mobile"))
                        if (jsonObject!!.optString("calrerex_id").isNotEmpty())
                            sharedPreferencesHandler.saveCalrerexID(jsonObject!!.optString("calrerex_id"))


                    } else {
                        // The toast is skipped if the fragment has lost its context by the time
                        // the callback runs.
                        context?.let { MyToast.showMessage(it, message) }
                    }
                }
            })
    }

    /**
     * Wires the edit icon and the four KYC buttons. Each button re-checks the same flags that set
     * its enabled state, so a button that is enabled while its flag is false still does nothing.
     */
    private fun listener(view: View?) {
        if (view != null) {
            val iv = view.findViewById<ImageView>(R.id.iv_edit)
            iv.setOnClickListener {
                // The edit icon is not gated by any flag, so it always opens the profile-entry
                // activity.
                startActivity(Intent(context, Kyc_zero_activity::class.java))
            }
        }
        if (view != null) {
            val btnRequest = view.findViewById<Button>(R.id.btn_request)
            btnRequest.setOnClickListener {
                if (skyc_trustline) {
                    // Opens the segment list with no extra, which is the plain request flow.
                    val intent = Intent(context, SegmentListActivity::class.java)
                    context?.startActivity(intent)
                }
            }
        }
        if (view != null) {
            val btnKYC = view.findViewById<Button>(R.id.tracking_KYC)
            btnKYC.setOnClickListener {
                if (skyc_approved) {
                    val intent = Intent(context, SegmentListActivity::class.java)
                    // Opens the same activity as btn_request, but with this extra added, which is
                    // what tells the two entries apart.
                    intent.putExtra("tracking_KYC", "tracking_KYC")
                    context?.startActivity(intent)
                }
            }
        }
        if (view != null) {
            val btnKYC = view.findViewById<Button>(R.id.request_for_KYC)
            if (btnKYC != null) {
                btnKYC.setOnClickListener {
                    if (skyc_balance && skyc_approved) {
                        // Requires both balance and approval, matching the enabled rule set in
                        // getStatus.
                        startActivity(Intent(context, SegmentSelectorActivity::class.java))
                    }
                }
            }
        }
        if (view != null) {
            val btnKYC = view.findViewById<Button>(R.id.retrieve_IPFS_file)
            btnKYC.setOnClickListener {
                if (skyc_trustline) {
                    // Opens the purchase screen, which is gated by the trustline flag like
                    // btn_request.
                    startActivity(Intent(context, BuyKycActivity::class.java))
                }
            }
        }
    }
}
