/*
 * Lists the authenticators available for a selected segment, lets the user filter them, and starts
 * the next signing step when one is picked. createIntent stores the segment list, form data,
 * segment name and two caller activities in companion state, and the instance reads that state
 * later, so createIntent must run before the activity starts. onCreate loads authenticators from
 * WalletApiClient into two lists: authenticatorsList keeps the full result and searchList is the
 * filtered copy the adapter shows. Picking another party's key hands off to PreinvoiceKycActivity,
 * while picking the user's own key hashes the form data and opens PkiContractDetailActivity.
 */
package io.calrerex.messenger.activities.kyc

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import app.network.WalletApiClient
import app.resources4.ViewIds

import encoding.Base64Utils

import sa.HashUtils

import json.JsonRequestBody

import callbacks.AuthenticatorsCallback

import io.calrerex.messenger.R
import io.calrerex.messenger.activities.BaseActivity
import io.calrerex.messenger.activities.pki.PkiContractDetailActivity
import io.calrerex.messenger.adapters.AuthenticationAdapter
import io.calrerex.messenger.helpers.AppUtils
import io.calrerex.messenger.helpers.DebugLog
import io.calrerex.messenger.models.ItemForm
import io.calrerex.messenger.models.authentication.GetAuthenticationRequest
import io.calrerex.messenger.models.authentication.GetAuthenticationResponseData
import io.calrerex.messenger.views.MyEditText
import io.calrerex.messenger.views.ToastUtils

import segments.SegmentItem

class SelectAuthenticationTypeActivity : BaseActivity(), AuthenticationAdapter.ItemClickListener {


    /**
     * Kept as a field so the network callbacks and createHashFromFormData can pass the activity as
     * a Context.
     */
    private var context = this
    private val authenticatorsList = ArrayList<GetAuthenticationResponseData>()
    private val searchList = ArrayList<GetAuthenticationResponseData>()
    private var adapter: AuthenticationAdapter? = null
    /**
     * Filled from the first selected segment when authenticators are requested, then forwarded
     * unchanged to the signing screen.
     */
    private var segmentId = ""
    /**
     * Blocks onItemClicked while a flow is running; it is set when the own-key path begins and
     * cleared in onResume or when the hash-type check fails.
     */
    var isInProcess = false

    companion object {

        /**
         * Passes nothing through Intent extras; every argument goes into companion fields. The
         * clear followed by addAll replaces segments left over from an earlier launch instead of
         * appending to them.
         */
        fun createIntent(context: Context, list: ArrayList<SegmentItem>, segmentsActivity: Activity?, dynamicFormActivity: Activity, segmentName: String?, formData: ArrayList<ItemForm>): Intent {
            setSegmentsActivity(segmentsActivity)
            setDynamicFormActivity(dynamicFormActivity)
            segmentSelected.clear()
            segmentSelected.addAll(list)
            setSegmentName(segmentName)
            // Stored by reference, so the in-place sort in createHashFromFormData also reorders
            // the caller's list.
            Companion.formData = formData
            return Intent(context, SelectAuthenticationTypeActivity::class.java)
        }

        private var segmentsActivity: Activity? = null

        private var segmentName: String? = null

        private var dynamicFormActivity: Activity? = null

        fun setSegmentsActivity(activity: Activity?) {
            segmentsActivity = activity
        }

        fun setSegmentName(segmentName: String?) {
            Companion.segmentName = segmentName
        }

        private var segmentSelected = ArrayList<SegmentItem>()
        private var formData = ArrayList<ItemForm>()

        fun setDynamicFormActivity(dynamicFormActivity: Activity?) {
            Companion.dynamicFormActivity = dynamicFormActivity
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_select_authentication_type)
        setup()
        listeners()
    }

    override fun onResume() {
        super.onResume()
        // Clears the guard when the user comes back, for example from PreinvoiceKycActivity or
        // PkiContractDetailActivity, so another authenticator can be picked.
        isInProcess = false
    }

    private fun setup() {

        // The light status bar flag exists only from API 23, so older devices keep the default
        // bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        }

        setSupportActionBar(findViewById<Toolbar>(ViewIds.toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(false)
        supportActionBar?.setDisplayShowTitleEnabled(false)
        findViewById<RecyclerView>(ViewIds.authenticatorsRecycler).layoutManager = LinearLayoutManager(this)
        // The adapter is bound to searchList, so filtering only has to change that list in place
        // and notify.
        adapter = AuthenticationAdapter(this, searchList, this)
        findViewById<RecyclerView>(ViewIds.authenticatorsRecycler).adapter = adapter

        getAuthenticatorsRequest()
    }

    private fun getAuthenticatorsRequest() {
        findViewById<ProgressBar>(ViewIds.progressBar).visibility = View.VISIBLE
        // Only the first selected segment drives the request, so segmentSelected must hold at
        // least one item. A null id becomes an empty string.
        segmentId = segmentSelected[0].id ?: ""
        WalletApiClient.getInstance(this).getAuthenticators(segmentId, object : AuthenticatorsCallback {
            override fun callback(flag: Boolean, obj: GetAuthenticationRequest?, error: String?) {
                if (flag) {
                    // The description card stays hidden unless the response carries non-empty meta
                    // text.
                    if (!obj?.meta?.description.isNullOrEmpty()) {
                        findViewById<CardView>(ViewIds.descriptionCard).visibility = View.VISIBLE
                        findViewById<TextView>(ViewIds.descriptionText).text = obj?.meta?.description
                    }
                    findViewById<ProgressBar>(ViewIds.progressBar).visibility = View.GONE
                    // Both lists are cleared before being refilled from the same data, so a
                    // repeated response replaces the old entries rather than appending to them.
                    authenticatorsList.clear()
                    searchList.clear()
                    searchList.addAll(obj?.data!!)
                    authenticatorsList.addAll(obj?.data!!)
                    adapter?.notifyDataSetChanged()
                    if (obj?.data.isNullOrEmpty()) {
                        findViewById<TextView>(ViewIds.emptyListText).visibility = View.VISIBLE
                    }
                } else {
                    // On failure the spinner is hidden, the empty-list message is shown and the
                    // error text is toasted, all posted to the UI thread.
                    runOnUiThread {
                        if (context != null) {
                            findViewById<TextView>(ViewIds.emptyListText).visibility = View.VISIBLE
                            findViewById<ProgressBar>(ViewIds.progressBar).visibility = View.GONE
                            ToastUtils.show(context, error)
                        }
                    }
                }

            }

        })
    }

    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }

    private fun listeners() {
        // Text of two or more characters keeps only items whose name, address or phone contains
        // it. The match is case-sensitive and keeps the original order: "Al" matches "Alma" but
        // not "alma". Shorter text, including a cleared field, restores the full list.
        findViewById<MyEditText>(ViewIds.searchEditText).addMyTextWatcher { search: String ->
            if (search.length >= 2) {
                // With no authenticators loaded, filtering is skipped and searchList is left as it
                // is.
                if (authenticatorsList.isNotEmpty()) {
                    searchList.clear()
                    for (authenticator in authenticatorsList) {
                        if (authenticator?.name!!.contains(search) || authenticator.address!!.contains(search) || authenticator.phone!!.contains(search)) {
                            searchList.add(authenticator)
                        }
                    }
                    adapter?.notifyDataSetChanged()
                }
            } else {
                searchList.clear()
                searchList.addAll(authenticatorsList)
                adapter?.notifyDataSetChanged()
            }
        }
    }

    override fun onItemClicked(`public`: String) {
        if (!isInProcess) {
            // A key that differs from the user's own starts the KYC pre-invoice flow for that
            // authenticator. Matching the user's own key switches to self-signing the form data
            // here.
            if(`public` != AppUtils.getPublicKey()) {
                startActivity(PreinvoiceKycActivity.createIntentForAuth(this, segmentSelected, `public`, segmentsActivity, this, dynamicFormActivity))
            }else {
                getObjectCreateHashSendToSign(formData)
            }
        }
    }

    private fun getObjectCreateHashSendToSign(list: ArrayList<ItemForm>?) {
        // Set before any asynchronous work so that taps arriving during the hash-type check are
        // ignored.
        isInProcess = true
        if (list != null) {
            if (list.size == 1) {
                // A single IPFS hash is checked first to find out whether it points to a PDF
                if (list[0]?.content?.startsWith("Q") == true) {
                    WalletApiClient.getInstance(this).checkHashType(list[0]?.content ?: "") { success, hashTypeObject, errorMessage ->
                        when {
                            success -> {
                                if(context != null) {
                                    this.runOnUiThread {
                                        // Only a mime_type of "pdf", compared after lowercasing,
                                        // passes the content on as fileHash with requiredHashCheck
                                        // true. A null or any other type signs the form data
                                        // alone.
                                        if (hashTypeObject.mime_type?.lowercase().equals("pdf")) {
                                            DebugLog.log("A")
                                            createHashFromFormData(list, context, true, list[0]?.content ?: "")
                                        } else {
                                            DebugLog.log("B")
                                            createHashFromFormData(list, context, false, "")
                                        }
                                    }
                                }
                            }
                            else -> {
                                if (context != null) {
                                    this.runOnUiThread {
                                        // The guard is reset only on this failure path. The
                                        // success paths keep it set until onResume runs.
                                        isInProcess = false
                                        ToastUtils.show(context, errorMessage)
                                    }
                                }
                            }
                        }
                    }
                } else {
                    DebugLog.log("C")
                    createHashFromFormData(list, context, false, "")
                }
            } else {
                DebugLog.log("D")
                createHashFromFormData(list, context, false, "")
            }
        }
    }

    private fun createHashFromFormData(list: ArrayList<ItemForm>?, context: Context, requiredHashCheck: Boolean, fileHash: String) {
        // Sorts by key in place, with null keys first under compareValues. For keys "b" and "a"
        // the items are put into the body in the order a, b.
        if (list != null && list.size > 1)
            list.sortWith { object1, object2 ->
                compareValues(
                    object1?.key,
                    object2?.key
                )
            }
        val jsonRequestBody = JsonRequestBody()
        list?.forEach { itemForm ->
            jsonRequestBody.put(
                itemForm?.key, itemForm?.content
            )
        }
        // The SHA-256 digest of the body's UTF-8 JSON string is Base64-encoded. A 32-byte digest
        // becomes 44 characters.
        var eSignKycHashTemp = String(
            Base64Utils.encodeBase64(
                HashUtils.sha256(
                    jsonRequestBody.toString().toByteArray(Charsets.UTF_8)
                )
            ), Charsets.UTF_8
        )
        DebugLog.log(eSignKycHashTemp)
        // Sends the hash, the JSON body it was computed from, the segment name (empty when null),
        // segmentId and the PDF details to the signing screen.
        startActivity(
            PkiContractDetailActivity.createSelfSignIntent(
                context,
                eSignKycHashTemp,
                segmentName ?: "",
                jsonRequestBody.toString(),
                segmentId,
                fileHash,
                requiredHashCheck
            )
        )
    }
}
