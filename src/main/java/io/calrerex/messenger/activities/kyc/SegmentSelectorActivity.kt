/*
 * Lists the eleven KYC segments A101 to A111, each with a flag saying whether SendKycHelper
 * already holds it, and lets the user send them on. initUi builds the SendKycHelper over the
 * recyclerView and loader, calls createCurve, then getMemoHash; only a successful Checker result
 * fills the list, while a failure leaves the screen. manageAdapter binds the adapter to the same
 * list object, so the rows initList adds appear after notifyDataSetChanged. btn_send turns the
 * list into a JSON array and passes it as a string to EnterReceiverActivity.
 */
package io.calrerex.messenger.activities.kyc

import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import io.calrerex.messenger.R
import io.calrerex.messenger.adapters.SegmentSelectorAdapter
import io.calrerex.messenger.helpers.SegmentOptions
import io.calrerex.messenger.helpers.kyc_holders.SendKycHelper
import io.calrerex.messenger.helpers.kyc_holders.services.Checker
import io.calrerex.messenger.interfaces.MyItemClickListener
import io.calrerex.messenger.views.MyToast
import kotlinx.android.synthetic.main.activity_segment_selector.*

class SegmentSelectorActivity : AppCompatActivity() {
    val context: Context? = this
    lateinit var adapter: SegmentSelectorAdapter
    lateinit var sendKycHelper: SendKycHelper
    // Shared by the adapter and initList; it is changed in place and never replaced, so the
    // adapter always reads the current rows.
    var list: ArrayList<SegmentOptions> = arrayListOf()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_segment_selector)
        initUi()
        manageAdapter()
        listeners()
    }

    private fun listeners() {
        btn_send.setOnClickListener {
            // An empty array means nothing is sent: the user gets a toast instead of a new screen.
            val jsonArray = sendKycHelper.getJsonArray(list)
            if (jsonArray.length() > 0) {
                val intent = Intent(context , EnterReceiverActivity::class.java)
                // The array is passed as a string under the key "data", so the receiving activity
                // has to parse it back.
                intent.putExtra("data", jsonArray.toString())
                startActivity(intent)
            }
            else{
                MyToast.showMessage(context, getString(R.string.noDataForSend))
            }
        }
    }

    private fun initUi() {
        if (Build.VERSION.SDK_INT >= 23)
            window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        setSupportActionBar(toolBar)

        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)
        // The helper is built with this screen's recyclerView and loader, and the list stays empty
        // until getMemoHash reports success.
        sendKycHelper = SendKycHelper.getInstance(context, recyclerView, loader)
        sendKycHelper.createCurve()

        sendKycHelper.getMemoHash(Checker { success ->
            if(success){
                initList()
            }
            else{
                // A failed memo hash closes the screen, and any exception from onBackPressed is
                // caught inside the callback.
                try {
                    onBackPressed()
                }
                catch (e: Exception){}
            }
        })
    }

    private fun manageAdapter() {
        val listener = MyItemClickListener {

        }
        adapter = SegmentSelectorAdapter(context!!, list, listener)
        recyclerView.layoutManager = LinearLayoutManager(context)
        recyclerView.adapter = adapter
    }

    private fun initList() {
        // Each SegmentOptions pairs a display title, its segment code and the isExistSegment
        // result for that code; for example, A105 is marked as existing only if the helper reports
        // that code.
        val segA101 = SegmentOptions(getString(R.string.IdentityInformation), "A101",
                sendKycHelper.isExistSegment("A101"))
        val segA102 = SegmentOptions(getString(R.string.BirthCertificationInformation), "A102",
                sendKycHelper.isExistSegment("A102"))
        val segA103 = SegmentOptions(getString(R.string.Address_new), "A103",
                sendKycHelper.isExistSegment("A103"))
        val segA104 = SegmentOptions(getString(R.string.FinancialInformation), "A104",
                sendKycHelper.isExistSegment("A104"))
        val segA105 = SegmentOptions(getString(R.string.TaxIdentification), "A105",
                sendKycHelper.isExistSegment("A105"))
        val segA106 = SegmentOptions(getString(R.string.StockIdentification), "A106"
                ,sendKycHelper.isExistSegment("A106"))
        val segA107 = SegmentOptions(getString(R.string.PassportInformation), "A107",
                sendKycHelper.isExistSegment("A107"))
        val segA108 = SegmentOptions(getString(R.string.IdentityCardImage), "A108",
                sendKycHelper.isExistSegment("A108"))
        val segA109 = SegmentOptions(getString(R.string.BirthCertificationImage), "A109",
                sendKycHelper.isExistSegment("A109"))
        val segA110 = SegmentOptions(getString(R.string.PassportImage), "A110",
                sendKycHelper.isExistSegment("A110"))
        val segA111 = SegmentOptions(getString(R.string.SignatureImage), "A111",
                sendKycHelper.isExistSegment("A111"))

        // Clearing first keeps the list at exactly eleven entries if initList runs again.
        list.clear()
        list.add(segA101)
        list.add(segA102)
        list.add(segA103)
        list.add(segA104)
        list.add(segA105)
        list.add(segA106)
        list.add(segA107)
        list.add(segA108)
        list.add(segA109)
        list.add(segA110)
        list.add(segA111)

        // The adapter already holds this list, so a full refresh is enough to show the new rows.
        adapter.notifyDataSetChanged()
    }

    // The toolbar's up arrow acts like the back button, and returning true marks the navigation as
    // handled.
    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }
}//end of class
