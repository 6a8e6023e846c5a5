/*
 * Shows the current account's contracts in a list filtered by tab. onCreate sets up the toolbar,
 * binds a PkiContractsAdapter to contracList and registers the click and tab listeners. Each
 * onResume fetches the contracts through WalletApiClient using the account public key. The full
 * response is kept in all, and contracList, the list the adapter reads, is refilled from it for
 * the selected tab, so switching tabs filters locally without a new request.
 */
package io.calrerex.messenger.activities.pki

import android.content.Context
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.Window
import androidx.recyclerview.widget.LinearLayoutManager
import app.network.WalletApiClient
import hb.ContractListCallback
import com.google.android.material.tabs.TabLayout
import pki.contract.ContractListRequest
import pki.contract.ContractListResponseData
import interfaces.ContractClickListener
import io.calrerex.messenger.R
import io.calrerex.messenger.activities.BaseActivity
import io.calrerex.messenger.activities.ShowCertificateDetailsActivity
import io.calrerex.messenger.helpers.AppUtils
import io.calrerex.messenger.models.SharedPreferencesHandler
import io.calrerex.messenger.uid.pki.adapter.PkiContractsAdapter
import io.calrerex.messenger.views.ToastUtils
import kotlinx.android.synthetic.main.activity_pki_contract_list.*

class PkiContractListActivity : BaseActivity(), ContractClickListener {
    var context: Context = this
    // contracList is the same list object handed to the adapter in setup, so it is always cleared
    // and refilled in place; assigning a new list would leave the adapter showing the old one.
    private var contracList = ArrayList<ContractListResponseData>()
    // Holds the last full response, which every tab filter reads from.
    private var all = ArrayList<ContractListResponseData>()
    private var adapter: PkiContractsAdapter? = null
    private val memory = SharedPreferencesHandler(null)
    // Gives "fa-IR" when memory reports Farsi and "en-US" otherwise.
    val lang: String
        get() {
            return if (memory.isFa()) {
                "fa-IR"
            } else "en-US"
        }

    private fun getContractList() {
        // The spinner stays visible until the callback hides it, on both success and failure.
        progressBar.visibility = View.VISIBLE
        WalletApiClient.getInstance(this).getPkiContractList(AppUtils.getAccountPublicKey(), object : ContractListCallback {
            override fun onResult(success: Boolean, request: ContractListRequest?, message: String?) {
                if (success) {
                    val description = request?.meta?.description
                    // The rules card is shown only for a non-empty description.
                    if (description != null && description.isNotEmpty()) {
                        rulesCard.visibility = View.VISIBLE
                        rulesTextView.text = description
                    }
                    contracList.clear()
                    all.clear()
                    // A successful result must carry a data list; if it is null, the !! throws
                    // here.
                    all.addAll(request?.data!!)
                    // After each load the shown list keeps the filter of the selected tab.
                    contracList.addAll(all.filter {
                        when (tabLayout.selectedTabPosition) {
                            // isSigned is nullable, so null counts as unsigned: for items true,
                            // false and null, tab 1 shows false and null, and tab 2 shows only
                            // true.
                            1 -> it.isSigned != true
                            2 -> it.isSigned == true
                            else -> true
                        }
                    })
                    // The whole list is rebound because its contents were replaced in place.
                    adapter?.notifyDataSetChanged()
                    progressBar.visibility = View.GONE
                    if (contracList.isEmpty()) {
                        emptyTV.visibility = View.VISIBLE
                    } else {
                        emptyTV.visibility = View.GONE

                    }
                } else {
                    progressBar.visibility = View.GONE
                    // On failure the previous list stays on screen and only the message is shown.
                    ToastUtils.show(this@PkiContractListActivity, message)
                }
            }
        })

    }

    private fun goToCreateContractActivity() {
        startActivity(PkiCreateContractActivity.createIntent(this))
    }

    private fun listeners() {
        addContact.setOnClickListener {
            goToCreateContractActivity()
        }
        myCertBtn.setOnClickListener {
            // Uses the context field, which points to this activity.
            startActivity(ShowCertificateDetailsActivity.createIntent(context))
        }

        tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {

            override fun onTabReselected(tab: TabLayout.Tab?) {

            }

            // Filters the list by tab: 0 all, 1 unsigned, 2 signed
            override fun onTabSelected(tab: TabLayout.Tab?) {
                when (tab?.position) {

                    // Tab 0 copies every item unfiltered.
                    0 -> {
                        contracList.clear()
                        contracList.addAll(all)
                    }
                    1 -> {
                        contracList.clear()
                        for (item in all) {
                            if (item.isSigned != true)
                                contracList.add(item)

                        }
                    }
                    2 -> {

                        contracList.clear()
                        for (item in all) {
                            if (item.isSigned == true)
                                contracList.add(item)

                        }
                    }
                }
                adapter?.notifyDataSetChanged()

                // The empty label tracks the filtered list, so a tab can show it even when all has
                // items.
                if (contracList.isEmpty()) {
                    emptyTV.visibility = View.VISIBLE
                } else {
                    emptyTV.visibility = View.GONE

                }
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {

            }
        })


    }

    // Called by the adapter, which gets this activity as its ContractClickListener in setup.
    override fun onContractDetailClicked(id: String) {
        startActivity(PkiContractDetailActivity.createDetailIntent(this, id))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pki_contract_list)
        setup()
    }

    override fun onResume() {
        super.onResume()
        // Reloads on every resume, so a contract created on the create screen appears when the
        // user comes back.
        getContractList()

    }

    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }

    fun setup() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val window: Window = this@PkiContractListActivity.window
            window.decorView.systemUiVisibility =
                View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        }
        setSupportActionBar(vToolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        // Shows only the up arrow, with no home icon or title.
        supportActionBar?.setDisplayShowHomeEnabled(false)
        supportActionBar?.setDisplayShowTitleEnabled(false)

        contractListvIEW.layoutManager = LinearLayoutManager(this)
        // The adapter reads contracList directly, so later changes need only notifyDataSetChanged.
        adapter = PkiContractsAdapter(this, contracList, this)
        contractListvIEW.adapter = adapter

        listeners()

    }
}
