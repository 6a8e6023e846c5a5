/*
 * An activity that fetches tracking codes from WalletApiClient and shows them in a RecyclerView.
 * setup wires the toolbar and an adapter built on trackingCodeList, then the request fills that
 * same list in place and notifies the adapter. setup must run before the request so the adapter
 * exists when the callback arrives. A progress bar covers the wait. An empty-state label appears
 * when no codes come back or the call fails.
 */
package io.calrerex.messenger.activities

import android.os.Build
import android.os.Bundle
import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.network.WalletApiClient
import app.resources4.ViewIds
import interfaces.TrackingCodesCallback
import io.calrerex.messenger.R
import io.calrerex.messenger.adapters.TrackingCodesAdapter
import io.calrerex.messenger.models.trackingCode.TrackingCodesResponseData
import io.calrerex.messenger.views.ToastUtils

class TrackingCodesActivity : BaseActivity() {

    private var adapter: TrackingCodesAdapter? = null
    /**
     * Given to the adapter in setup and refilled in place by the request callback. It is never
     * reassigned.
     */
    private var trackingCodeList = ArrayList<TrackingCodesResponseData>()

    companion object {
        // An explicit intent for this activity with no extras.
        fun createIntent(context: Context): Intent {
            val i = Intent(context, TrackingCodesActivity::class.java)
            return i
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_tracking_codes)
        setup()
        // Runs after setup, because the callback's adapter?.notifyDataSetChanged() would silently
        // skip a null adapter.
        getTrackingCodesRequest()
    }

    private fun getTrackingCodesRequest() {
        findViewById<ProgressBar>(ViewIds.trackingCodesProgress).visibility = View.VISIBLE
    WalletApiClient.getInstance(this).getTrackingCodes(object : TrackingCodesCallback {
            override fun onResult(success: Boolean, response: List<TrackingCodesResponseData>?, msg: String?) {

                if (success) {

                    trackingCodeList.clear()
                    // A successful result with a null list throws at this assertion before any
                    // view is updated.
                    trackingCodeList.addAll(response!!)
                    adapter?.notifyDataSetChanged()
                    // The empty label is hidden only when at least one code arrived; an empty list
                    // and a failure both show it.
                    if (trackingCodeList.isEmpty()) {
                        findViewById<TextView>(ViewIds.trackingCodesEmpty).visibility = View.VISIBLE
                    } else {
                        findViewById<TextView>(ViewIds.trackingCodesEmpty).visibility = View.GONE
                    }
                    findViewById<ProgressBar>(ViewIds.trackingCodesProgress).visibility = View.GONE
                }
                else {
                    findViewById<TextView>(ViewIds.trackingCodesEmpty).visibility = View.VISIBLE
                    findViewById<ProgressBar>(ViewIds.trackingCodesProgress).visibility = View.GONE
                    ToastUtils.show(this@TrackingCodesActivity, msg)
                }

            }
        })
    }

    private fun setup() {

        // SYSTEM_UI_FLAG_LIGHT_STATUS_BAR exists only from API 23, hence the version check.
        if (Build.VERSION.SDK_INT >= 23) {
            //light status bar: dark status bar icons and text
            window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        }

        setSupportActionBar(findViewById<Toolbar>(ViewIds.trackingCodesToolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        // Only the up arrow is kept; the home icon and the title are turned off.
        supportActionBar?.setDisplayShowHomeEnabled(false)
        supportActionBar?.setDisplayShowTitleEnabled(false)

        findViewById<RecyclerView>(ViewIds.trackingCodesList)?.layoutManager = LinearLayoutManager(this)
        adapter = TrackingCodesAdapter(this, trackingCodeList)
        findViewById<RecyclerView>(ViewIds.trackingCodesList)?.adapter = adapter

    }

    /**
     * Back
     */
    override fun onSupportNavigateUp(): Boolean {
        // Toolbar up behaves exactly like the back key.
        onBackPressed()
        return true
    }


}
