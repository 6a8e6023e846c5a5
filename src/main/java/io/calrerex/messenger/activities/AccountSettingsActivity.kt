/*
 * Shows the current account's details as a sectioned list loaded from the network. onCreate sets
 * the layout and calls setup, which sets up the toolbar and then reads the `account` property.
 * Reading that property starts an asynchronous account fetch. The callback hides the progress bar
 * and passes any non-null response to createList, which rebuilds the shared `list` and attaches a
 * new adapter. The header values and the choice between the real and test token come from
 * `memory`.
 */
package io.calrerex.messenger.activities

import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.ProgressBar

import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import org.json.JSONException
import json.JsonRequestBody

import callbacks.AccountResponseCallback

import app.network.HorizonClient
import app.resources4.ViewIds

import io.calrerex.messenger.R
import io.calrerex.messenger.WalletApplication
import io.calrerex.messenger.adapters.AccountSettingAdapter
import io.calrerex.messenger.helpers.AccountInfo
import io.calrerex.messenger.helpers.AppUtils
import io.calrerex.messenger.models.SharedPreferencesHandler

import org.calrerex.sdk.responses.AccountResponse

class AccountSettingsActivity : BaseActivity() {
    /**
     * Holds both the network choice and the token that go into the request headers.
     */
    private var memory = SharedPreferencesHandler(this)
    /**
     * createList clears this list before filling it, so a repeated response replaces the rows
     * rather than appending to them.
     */
    private var list = ArrayList<AccountInfo>()

    /**
     * Getter of type Unit that exists for its side effect: each read shows the progress bar and
     * sends a new account request.
     */
    private val account: Unit
        private get() {
            findViewById<ProgressBar>(ViewIds.pg_acc_setting).visibility = View.VISIBLE
            val requestBody: JsonRequestBody
            // The LIVE network sends the real token and AppUtils' platform version; any other
            // network sends the test token and WalletApplication.appVersion. Both branches
            // serialize the headers with toString before handing them to the task.
            if (memory.network == memory.LIVE) {
                requestBody = JsonRequestBody()
                // A JSONException is only logged, so the request still goes out with whatever
                // headers were added before the failure.
                try {
                    requestBody.put("Content-Type", "application/json")
                    requestBody.put("Authorization", memory.loadTokenReal())
                    requestBody.put("platform-version", AppUtils.getPlatformVersion(this))
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
                HorizonClient.newAccountFetchTask(object : AccountResponseCallback {
                    override fun onAccountResponse(response: AccountResponse?) {
                        // The spinner is hidden even when the response is null, and in that case
                        // the list is left as it was.
                        findViewById<ProgressBar>(ViewIds.pg_acc_setting).visibility = View.GONE
                        if (response != null) {
                            createList(response)
                        }
                    }
                }, requestBody.toString()).execute()
            } else {
                requestBody = JsonRequestBody()
                try {
                    requestBody.put("Content-Type", "application/json")
                    requestBody.put("Authorization", memory.loadTokenTest())
                    requestBody.put("platform-version", WalletApplication.appVersion)
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
                HorizonClient.newAccountFetchTask(object : AccountResponseCallback {
                    override fun onAccountResponse(response: AccountResponse?) {
                        findViewById<ProgressBar>(ViewIds.pg_acc_setting).visibility = View.GONE
                        if (response != null) {
                            createList(response)
                        }
                    }
                }, requestBody.toString()).execute()
            }
        }

    private fun setup() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) window.decorView.systemUiVisibility = 8192
        setSupportActionBar(findViewById<Toolbar>(ViewIds.toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(false)
        supportActionBar?.setDisplayShowTitleEnabled(false)
        // The getter's result is ignored; only the fetch it starts matters.
        account
    }

    /**
     * Adds six sections in a fixed order, each starting with a header row. Each section's items
     * sit in their own try, so a failure removes only that section's items and the headers always
     * appear. For example, a null response throws at the `!!` in the signer and data sections, so
     * neither gets items. The flags section still gets three rows whose values are the text
     * "null".
     */
    fun createList(response: AccountResponse?) {
        list.clear()
        // Signer
        list.add(AccountInfo(AccountSettingAdapter.headerType(), getString(R.string.Signer)))
        try {
            // Adds one row per signer, with its key and its weight as text.
            for (i in response!!.getSigners().indices) {
                list.add(AccountInfo(AccountSettingAdapter.signType(),
                        getString(R.string.SIGNER_KEY_TITLE),
                        response.getSigners().get(i).getKey(),
                        getString(R.string.SIGNER_WEIGHT_TITLE),
                        response.getSigners().get(i).getWeight().toString()))
            }
        } catch (e: Exception) {
        }

        // Account Data
        list.add(AccountInfo(AccountSettingAdapter.headerType(), getString(R.string.SECTION_ACCOUNT_DATA)))

        try {
            // An empty data map produces a single "no information" row in place of the data rows.
            if (response!!.getData().size === 0)
                list.add(AccountInfo(AccountSettingAdapter.idType(), getString(R.string.NoInformationToDisplay)))
            else {
                // Adds one row per data entry, showing its key and value.
                for ((key, value) in response.getData()!!) {
                    list.add(AccountInfo(AccountSettingAdapter.dataType(), key, value))
                }
            }
        } catch (e: Exception) {
        }
        // Flags
        list.add(AccountInfo(AccountSettingAdapter.headerType(), getString(R.string.Flags)))
        try {
            // The `?.` chains turn a missing flags object into the string "null" instead of
            // throwing.
            list.add(AccountInfo(AccountSettingAdapter.flagType(),
                    getString(R.string.AUTH_REQUIRED_TITLE),
                    response?.getFlags()?.getAuthRequired().toString()))
            list.add(AccountInfo(AccountSettingAdapter.flagType(),
                    getString(R.string.AUTH_REVOCABLE_TITLE),
                    response?.getFlags()?.getAuthRevocable().toString()))
            list.add(AccountInfo(AccountSettingAdapter.flagType(),
                    getString(R.string.AUTH_IMMUTABLE_TITLE),
                    response?.getFlags()?.getAuthImmutable().toString()))
        } catch (e: Exception) {
        }
        // Threshold
        list.add(AccountInfo(AccountSettingAdapter.headerType(), getString(R.string.Threshold)))
        try {
            list.add(AccountInfo(AccountSettingAdapter.thresholderType(),
                    getString(R.string.LOW_THRESHOLD_TITLE),
                    response?.getThresholds()?.getLowThreshold().toString()))
            list.add(AccountInfo(AccountSettingAdapter.thresholderType(),
                    getString(R.string.MED_THRESHOLD_TITLE),
                    response?.getThresholds()?.getMedThreshold().toString()))
            list.add(AccountInfo(AccountSettingAdapter.thresholderType(),
                    getString(R.string.HIGH_THRESHOLD_TITLE),
                    response?.getThresholds()?.getHighThreshold().toString()))
        } catch (e: Exception) {
        }
        // Homedomain
        list.add(AccountInfo(AccountSettingAdapter.headerType(), getString(R.string.Homedomain)))
        try {
            // The home domain is passed through as-is, so a missing value reaches the adapter as
            // null.
            list.add(AccountInfo(AccountSettingAdapter.domainType(),
                    response?.getHomeDomain()))
        } catch (e: Exception) {
        }
        // InflationDestination
        list.add(AccountInfo(AccountSettingAdapter.headerType(), getString(R.string.InflationDestination)))
        try {
            list.add(AccountInfo(AccountSettingAdapter.idType(),
                    response?.getInflationDestination()))
        } catch (e: Exception) {
        }

        // A new layout manager and adapter are set on every call, replacing any earlier ones.
        findViewById<RecyclerView>(ViewIds.rv_account_setting).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(ViewIds.rv_account_setting).adapter = AccountSettingAdapter(this, list)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout must be set before setup, because setup and the fetch callback look up views
        // in it.
        setContentView(R.layout.activity_account_settings)
        setup()
    }

    override fun onSupportNavigateUp(): Boolean {
        // The toolbar's up arrow behaves like the back button.
        onBackPressed()
        return true
    }

    companion object {

        /**
         * Builds the intent used to open this screen from another context.
         */
        fun newIntent(context: Context): Intent {
            return Intent(context, AccountSettingsActivity::class.java)
        }
    }
}
