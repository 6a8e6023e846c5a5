/*
 * Shows smart contracts fetched from the wallet API and filters them by the selected tab. `all`
 * keeps the last fetched result, and `list` is the filtered subset. `setup` hands `list` itself to
 * the adapter, so later changes only need `notifyDataSetChanged`. `getContractList` runs on every
 * `onResume`, refills `all`, and calls `initialize` with the current tab. Selecting a tab calls
 * `initialize` again and filters the data already held, without fetching.
 */
package io.calrerex.messenger.activities.smartcontract

import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.tabs.TabLayout

import app.network.WalletApiClient

import io.calrerex.messenger.R
import io.calrerex.messenger.activities.BaseActivity
import io.calrerex.messenger.adapters.SmartContractListAdapter
import io.calrerex.messenger.models.smartcontractlist.SmartContractItem
import io.calrerex.messenger.views.ToastUtils
import listeners.ItemClickListener

import java.util.ArrayList

class SmartContractListActivity : BaseActivity() {

    private var context = this
    /**
     * `list` is the very object the adapter renders, so it is only changed in place by clear and
     * add and is never reassigned.
     */
    private var list = ArrayList<SmartContractItem?>()
    /**
     * `all` is the full result of the last successful fetch and the source for every tab filter.
     */
    private var all  = ArrayList<SmartContractItem?>()


    private fun getContractList(){

        findViewById<ProgressBar>(R.id.pb).visibility = View.VISIBLE
        // Each view change in the callback goes through `runOnUiThread`, so it runs on the main
        // thread whichever thread delivers the result.
        WalletApiClient.getInstance(this).getSmartContractList { result, mlist, message ->
           if (result){

               if (context!=null){
                   runOnUiThread {

                       findViewById<ProgressBar>(R.id.pb).visibility = View.GONE

                       // Both lists are cleared before refilling, so repeated `onResume` fetches
                       // do not duplicate entries.
                       list.clear()
                       all.clear()
                       all.addAll(mlist)
                       list.addAll(all)
                       // Applies the current tab filter to the new data. For example, with tab 3
                       // selected only items whose status equals `getSubmited()` stay in `list`.
                       initialize(findViewById<TabLayout>(R.id.tl).selectedTabPosition)

                       findViewById<RecyclerView>(R.id.rv).adapter?.notifyDataSetChanged()!!
                       // After a fetch, the empty message depends on `all`, not on the filtered
                       // `list`, so it stays hidden when the current tab matches nothing but other
                       // contracts exist.
                       if (all.isEmpty())
                           findViewById<TextView>(R.id.txErrorGetSmartACtList).visibility = View.VISIBLE
                       else
                           findViewById<TextView>(R.id.txErrorGetSmartACtList).visibility = View.GONE

                   }
               }
           }
           else{
               if (context!=null){
                   runOnUiThread {

                       // On failure the lists keep their previous contents, and the error text and
                       // the returned message are shown.
                       findViewById<TextView>(R.id.txErrorGetSmartACtList).visibility = View.VISIBLE
                       findViewById<ProgressBar>(R.id.pb).visibility = View.GONE
                       ToastUtils.show(context, message)


                   }
               }
           }
        }
    }

    private fun listeners(){
        findViewById<Button>(R.id.btnAddSmartCon).setOnClickListener {
            startActivity(SmartContractActivity.createIntent(context!!))
        }
        findViewById<TabLayout>(R.id.tl).addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener{
            override fun onTabReselected(p0: TabLayout.Tab?) {
            }

            override fun onTabUnselected(p0: TabLayout.Tab?) {
            }

            // Only a new selection filters again; reselecting or leaving a tab does nothing. A
            // null tab falls back to 0, which shows everything.
            override fun onTabSelected(p0: TabLayout.Tab?) {

                initialize(p0?.position ?: 0)

                findViewById<RecyclerView>(R.id.rv).adapter?.notifyDataSetChanged()

                // The tab listener judges emptiness by the filtered `list`, unlike the fetch path.
                if (list.isEmpty())
                    findViewById<TextView>(R.id.txErrorGetSmartACtList).visibility = View.VISIBLE
                else
                    findViewById<TextView>(R.id.txErrorGetSmartACtList).visibility = View.GONE

            }

        })
    }

    private fun setup(){

        // The light status bar flag needs API 23 or higher, so older versions keep the default.
        if (Build.VERSION.SDK_INT>=23)
            window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR

        setSupportActionBar(findViewById(R.id.toolbarSmartConList))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(false)
        supportActionBar?.setDisplayShowTitleEnabled(false)

        list.clear()

        findViewById<RecyclerView>(R.id.rv).layoutManager = LinearLayoutManager(context)
        // The cast hands the adapter the same `list` instance under a non-null element type, so
        // the adapter sees every later change to it.
        findViewById<RecyclerView>(R.id.rv).adapter = SmartContractListAdapter(this,list as ArrayList<SmartContractItem>,object : ItemClickListener{
            override fun onClicked(position: Int) {

                // `position` indexes the filtered `list`, so the tap opens the contract shown in
                // that row; its id may be null.
                val item = list[position]

                startActivity(SmartContractActivity.createIntentWithTxId(context!!,item?.id))

            }

        })
    }

    // Fills [list] from [all] with the contracts whose status belongs to the given tab (0 shows all).
    fun initialize(p:Int){

        // Any `p` outside 0 to 4 matches no branch and leaves `list` unchanged. Null items, and
        // items with a null status, never match a status tab.
        if (p==0){
            list.clear()
            list.addAll(all)
        }
        else{

            if (p==1){
                list.clear()
                for (item in all){
                    if (item?.status?.equals(SmartContractListAdapter.getWaitingToSign()) == true)
                        list.add(item)
                }
            }
            else if (p == 2){
                list.clear()
                for (item in all){
                    if (item?.status?.equals(SmartContractListAdapter.getWaitingToBeSubmited()) == true)
                        list.add(item)
                }
            }
            else if (p == 3){
                list.clear()
                for (item in all){
                    if (item?.status?.equals(SmartContractListAdapter.getSubmited()) == true)
                        list.add(item)
                }
            }
            else if (p == 4){
                list.clear()
                for (item in all){
                    if (item?.status?.equals(SmartContractListAdapter.getRejected()) == true)
                        list.add(item)
                }
            }

        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_smart_contract_list)

        // `setup` installs the adapter before `listeners` adds the tab listener that notifies it.
        setup()
        listeners()

    }

    override fun onResume() {
        super.onResume()
        // Fetching here refreshes the list each time the screen returns, for example after
        // `SmartContractActivity` closes.
        getContractList()
    }

    override fun onSupportNavigateUp(): Boolean {
        // The toolbar's up arrow behaves like the back button.
        onBackPressed()
        return true
    }


    companion object {

        fun createIntent(context: Context):Intent{
            return Intent(context,SmartContractListActivity::class.java)
        }

    }
}
