/*
 * Lists the signers of one layer and fills in each signer's display name. createIntent stores the
 * signers and segment id in companion fields and as intent extras, with the signers as JSON, and
 * onCreate overwrites the fields from the extras before setup builds the adapter over that list.
 * getAuthenticatorNameRequest then names each signer: the current account from its saved first and
 * family names, every other signer through a server lookup whose reply updates that list item and
 * refreshes the adapter.
 */
package io.calrerex.messenger.activities.kyc

import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.View

import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

import app.network.WalletApiClient
import app.resources4.ViewIds

import callbacks.AuthenticatorsCallback

import io.calrerex.messenger.R
import io.calrerex.messenger.activities.BaseActivity
import io.calrerex.messenger.adapters.LayerSignersAdapter
import io.calrerex.messenger.helpers.AppUtils
import io.calrerex.messenger.models.SharedPreferencesHandler
import io.calrerex.messenger.models.authentication.GetAuthenticationRequest
import io.calrerex.messenger.models.layersSigners.GetLayersSignersRequestModel
import io.calrerex.messenger.views.ToastUtils

class LayersSignersActivity : BaseActivity() {

    /**
     * The list and segmentId live in the companion object, so they are shared by every instance.
     * createIntent also puts both in the intent, and onCreate reads them back from it, so a screen
     * that the system recreates in a new process shows its own signers.
     */
    companion object {
        private var layersSignersList = ArrayList<GetLayersSignersRequestModel.Layer.AuthSignData>()
        private var segmentId = ""
        fun createIntent(context: Context, authSignData: List<GetLayersSignersRequestModel.Layer.AuthSignData>?, segmentId: String): Intent {
            layersSignersList.clear()
            // authSignData must not be null; the fields filled here are replaced by onCreate from
            // the extras.
            layersSignersList.addAll(authSignData!!)
            Companion.segmentId = segmentId
            return Intent(context, LayersSignersActivity::class.java)
                .putExtra("signers", Gson().toJson(authSignData)).putExtra("segment_id", segmentId)
        }
    }

    var adapter: LayerSignersAdapter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Assigns a new list parsed from the JSON extra; the anonymous TypeToken subclass keeps
        // the element type for Gson.
        layersSignersList = Gson().fromJson(intent.getStringExtra("signers"), object : TypeToken<ArrayList<GetLayersSignersRequestModel.Layer.AuthSignData>>() {}.type)
        // A missing extra gives an empty segment id.
        segmentId = intent.getStringExtra("segment_id") ?: ""
        setContentView(R.layout.activity_layers_signers)
        setup()
    }

    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }

    private fun setup() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        }

        setSupportActionBar(findViewById<Toolbar>(ViewIds.tb_layers_signers))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(false)
        supportActionBar?.setDisplayShowTitleEnabled(false)

        val layoutManager = LinearLayoutManager(this)
        // The adapter wraps the list parsed in onCreate, so names set on its items later appear
        // after notifyDataSetChanged.
        adapter = LayerSignersAdapter(this, layersSignersList)
        findViewById<RecyclerView>(ViewIds.rv_layers_signers).apply {
            this.layoutManager = layoutManager
            adapter = this@LayersSignersActivity.adapter
        }
        getAuthenticatorNameRequest()
    }

    private fun getAuthenticatorNameRequest() {
        // Sends one lookup per signer that is not the current account; each callback updates only
        // the signer it was sent for.
        for (layer in layersSignersList) {
            // The current account's own name comes from local storage instead of the server
            if (layer?.`public`.equals(AppUtils.currentAccountId())) {
                val sharedPreferencesHandler = SharedPreferencesHandler(null)
                // First and family name joined by one space, so "A" and "B" give "A B".
                layer?.name = "${sharedPreferencesHandler.loadFirstName()} ${sharedPreferencesHandler.loadFamily()}"
                adapter?.notifyDataSetChanged()
            } else {
                WalletApiClient.getInstance(this).getAuthenticatorNameByPublic(object : AuthenticatorsCallback {
                    override fun callback(result: Boolean, result2: GetAuthenticationRequest?, message: String?) {
                        if (result) {
                            result2?.let { response ->
                                response.data?.let { data ->
                                    for (res in data) {
                                        // The reply may hold several accounts; every entry whose
                                        // accountId equals this signer's public sets the name, so
                                        // a later match overwrites an earlier one.
                                        if (res?.accountId.equals(layer?.`public`)) {
                                            layer?.name = res?.name
                                            adapter?.notifyDataSetChanged()
                                        }
                                    }
                                }
                            }
                        } else {
                           // On failure the signer keeps whatever name it already had.
                           ToastUtils.show(this@LayersSignersActivity, message)
                        }
                    }

                }, layer?.`public`, segmentId)
            }
        }
    }
}
