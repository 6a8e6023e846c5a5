/*
 * Shows a list of market entries and returns the tapped entry's base and counter to the caller as
 * "token_amount" and "token_price" extras with RESULT_OK. The list lives in the companion object,
 * so other code can fill it through getMarketsList() and then send a broadcast whose action is
 * getFilter() to redraw it. The receiver is registered in setup, dropped in onPause and registered
 * again in onResume only after a pause.
 */
package io.calrerex.messenger.activities.exchange

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.os.Bundle
import android.view.View
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.resources4.ViewIds
import io.calrerex.messenger.R
import io.calrerex.messenger.activities.BaseActivity
import io.calrerex.messenger.adapters.MarketAdapter
import io.calrerex.messenger.models.MarketItem

class MarketsActivity : BaseActivity() {
    var context: Context = this

    companion object {
        /**
         * The class's fully qualified name serves as the broadcast action the receiver listens
         * for.
         */
        private var filter: String = MarketsActivity::class.java.name
        fun getFilter(): String {
            return filter
        }

        /**
         * Shared by every instance, and the adapter holds this same list, so changing it and then
         * broadcasting updates the screen.
         */
        private var marketsList: ArrayList<MarketItem> = arrayListOf()

        fun createIntent(context: Context) = Intent(context, MarketsActivity::class.java)

        fun getMarketsList(): ArrayList<MarketItem> {
            return marketsList
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_markets)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR

        //toolbar
        setSupportActionBar(findViewById<Toolbar>(ViewIds.toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(false)
        supportActionBar?.setDisplayShowTitleEnabled(false)

        setup()
    }

    /**
     * Keeps the first onResume after onCreate from registering a second time, since setup already
     * registered.
     */
    private var receiverPaused = false

    override fun onPause() {
        super.onPause()
        try {
            // Any exception from unregistering is swallowed, so a pause still marks the receiver
            // as paused.
            unregisterReceiver(updateListener)
        }catch (e: Exception){}
        receiverPaused = true
    }

    override fun onResume() {
        super.onResume()
        if (receiverPaused) {
            registerReceiver(updateListener, IntentFilter(filter))
            receiverPaused = false
        }
    }

    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }

    fun setup(){
        findViewById<RecyclerView>(ViewIds.marketsRecycler).layoutManager = LinearLayoutManager(context)
        findViewById<RecyclerView>(ViewIds.marketsRecycler).adapter = MarketAdapter(context, marketsList) {
            val returnIntent = Intent()
            // it is the tapped position, used as an index into marketsList.
            returnIntent.putExtra("token_amount", marketsList[it].base)
            returnIntent.putExtra("token_price", marketsList[it].counter)
            setResult(Activity.RESULT_OK, returnIntent)
            finish()
        }
        registerReceiver(updateListener, IntentFilter(filter))
    }

    private val updateListener = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            try {
                // Only redraws the rows; the list itself is not changed here.
                findViewById<RecyclerView>(ViewIds.marketsRecycler).adapter?.notifyDataSetChanged()
            } catch (e: Exception) {
           }
        }
    }
}
