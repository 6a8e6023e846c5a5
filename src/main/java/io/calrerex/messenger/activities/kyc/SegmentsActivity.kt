/*
 * Shows the KYC segment list for one form and sends the user on to the next KYC screen. onResume
 * reads the form id and custom limit from the intent and calls getSegmentsRequest. Depending on
 * the server status, that request either leaves for another screen or fills segmentList for the
 * adapter. Filling the list then chains getSkycHash into getLayersSigners, which caches layersList
 * for later signer clicks. The click overrides, passed to the adapter as listeners, index
 * segmentList, and the status saved from the response decides what the continue button does.
 */
package io.calrerex.messenger.activities.kyc

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.LinearLayoutManager
import app.network.SegmentCallback
import app.network.WalletApiClient
import interfaces.LayersSignersCallback
import callbacks.SegmentClickListener
import io.calrerex.messenger.R
import io.calrerex.messenger.activities.BaseActivity
import io.calrerex.messenger.activities.ShowCertificateDetailsActivity
import io.calrerex.messenger.activities.TrackingCodesActivity
import io.calrerex.messenger.activities.WebViewActivity
import io.calrerex.messenger.helpers.DebugLog
import io.calrerex.messenger.models.KeyForCustomSegment.KeyForCustomSegmentData
import io.calrerex.messenger.models.getmykychash.MyKycHashData
import io.calrerex.messenger.models.layersSigners.GetLayersSignersRequestModel
import io.calrerex.messenger.uid.adapter.UidSegmentAdapter
import io.calrerex.messenger.views.MyEditText
import io.calrerex.messenger.views.ToastUtils
import listeners.AuthSignersClickListener
import callbacks.SegmentsListCallback
import segments.SegmentItem
import segments.SegmentsResponse
import kotlinx.android.synthetic.main.activity_segments.*

class SegmentsActivity : BaseActivity() ,AuthSignersClickListener, SegmentClickListener{

    // Extra keys shared by newIntent and by the reads in setUp and onResume; an intent built
    // elsewhere must use these getters for its extras to be found.
    companion object {
        private val title_key = "title"
        private val customLimit = "customNumberMax"
        private val segment_id = "segment_id"
        fun getCustomLimit() = customLimit
        fun getSegmentId() = segment_id
        fun getTitleKey() = title_key

        fun newIntent(context: Context, id: String, title: String, customNumberMax: Int): Intent {
            val intent = Intent(context, SegmentsActivity::class.java)
            intent.putExtra(getTitleKey(), title)
            intent.putExtra(getSegmentId(), id)
            intent.putExtra(getCustomLimit(), customNumberMax)
            return intent
        }
    }

    // Stays null until setUp builds it over segmentList itself, so edits to that list show only
    // after notifyDataSetChanged.
    private var adapter : UidSegmentAdapter ?= null
    private val context: Context = this
    private val segmentList = ArrayList<SegmentItem>()
    // The last status saved from a list response. It starts at "-1" so the continue button does
    // nothing before the first load.
    private var status = "-1"
    // Signer layers from getLayersSigners, searched by onAuthSignerClicked; it stays empty until
    // that fetch succeeds.
    private val layersList = ArrayList<GetLayersSignersRequestModel.Layer>()

    private fun setUp() {
        setSupportActionBar(mToolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(false)
        supportActionBar?.setDisplayShowTitleEnabled(false)
        val layoutManager = LinearLayoutManager(this)
        adapter = UidSegmentAdapter(this, segmentList, this, this)
        mRecyclerViewSegmentList.layoutManager = layoutManager
        mRecyclerViewSegmentList.adapter = adapter
        //set up title
        mSegmentTitleTextView.text = intent?.getStringExtra(SegmentsActivity.getTitleKey()) ?: ""

    }

    private fun listeners() {
        mContinueButton.setOnClickListener {
            // Only "1" and "3" act: "1" opens the confirmation screen and "3" the tracking codes.
            // Every other value, including "" saved from a response without a status, makes the
            // click do nothing.
            when (status) {
                "-1" -> {
                }
                "1" -> {
                    startActivity(SelectSegmentActivity.createConfirmationIntent(this, this))
                }
                "0" -> {
                }
                "-2" -> {
                }
                "2" -> {
                }
                "3" -> {
                    startActivity(TrackingCodesActivity.createIntent(this))
                }
            }
        }
        mShowTimStampButton.setOnClickListener {
            startActivity(ShowCertificateDetailsActivity.createIntent(context))
        }
    }

    fun getSegmentsRequest(formId: String , customNumberMax: Int) {
        // Only the failure path hides this directly. On the list path getSkycHash shows it again
        // and hides it when the hash reply comes, so the bar stays up until then.
        mSegmentProgressBar?.visibility = View.VISIBLE
        WalletApiClient.getInstance(this).getSegmentsList(formId, object : SegmentsListCallback {
            override fun onResult(success: Boolean, response: SegmentsResponse?, errorStr: String?) {
                if (success) {

                    DebugLog.log("status " + response?.status)
                    // The server status picks the screen. "-1" opens redirectUrl in the in-app web
                    // view, "-2" opens redirectUrl externally, and "1" jumps to the pre-invoice. Anything
                    // else, including a null response, falls through to the list.
                    if (response?.status.equals("-1")) {
                        startActivity(WebViewActivity.createIntent(context, getString(R.string.authentication), response?.redirectUrl ?: ""))
                        // finish removes this screen, so going back from the redirect does not
                        // land here.
                        finish()
                    } else if (response?.status.equals("-2")) {
                        val uriUrl = Intent("android.intent.action.VIEW",
                                Uri.parse(response?.redirectUrl ?: ""))
                        startActivity(uriUrl)
                        finish()
                    }  else if (response?.status.equals("1")) {
                        val segems = ArrayList<SegmentItem>()
                        response?.items?.forEach {
                            // Only segments whose code is "0" go to the pre-invoice. For example,
                            // items with code values "0", "3" and "0" pass two of them.
                            if(it.code == "0"){
                                segems.add(it)
                            }

                        }
                        startActivity(PreinvoiceKycActivity.createIntentWithPublicAuth(context, segems, "", this@SegmentsActivity))
                        finish()
                    } else {
                        mSegmentTitleError.visibility = View.GONE
                        segmentList.clear()
                        // A null items list adds nothing. This branch also runs when response
                        // itself is null.
                        response?.items?.let { segmentList.addAll(it) }
                        // Appends a single extra row however large the limit is. For example, a
                        // limit of 3 after four server items gives five rows, while a limit of 0
                        // or below adds none.
                        if(customNumberMax > 0) {
                            // Its "custom" value is what onMoreDetailListener compares the clicked
                            // id against to open the name dialog instead of a form.
                            segmentList.add(SegmentItem(true, "custom", "-10", getString(R.string.customSegment), "", false, false))
                        }

                        adapter?.notifyDataSetChanged()

                        // A null or empty message leaves the card as it was, so a message from an
                        // earlier load stays visible after a reload.
                        if (!response?.message.isNullOrEmpty()) {
                            mConfirmationCardView.visibility = View.VISIBLE
                            mConfirmationTextView.text = response?.message ?: ""
                        }
                        // A missing status is stored as "", which the continue button ignores.
                        status = response?.status ?: ""
                        when (status) {
                            "-1" -> {
                                mContinueButton.visibility = View.GONE
                            }
                            "1" -> {
                                mContinueButton.visibility = View.GONE
                                mContinueButton.text = getString(R.string.authentication)
                            }
                            "0" -> {
                                mContinueButton.visibility = View.GONE
                            }
                        }
                        // Starts the hash-then-signers chain only after the list has been filled.
                        getSkycHash()
                    }


                } else {
                    runOnUiThread {
                        // The error label appears only when nothing was loaded before, so a failed
                        // reload keeps the old rows without it.
                        if(segmentList.isEmpty())
                            mSegmentTitleError.visibility = View.VISIBLE
                        mSegmentProgressBar?.visibility = View.GONE
                        Log.i("MyError", "0 " + errorStr)
                        ToastUtils.show(this@SegmentsActivity.context, errorStr)
                    }
                }
            }
        })
    }

    private fun getSkycHash() {
        mSegmentProgressBar?.visibility = View.VISIBLE
        // The address from this reply is the key for the signer request. If it is empty or
        // missing, the chain stops and layersList keeps its previous contents.
        WalletApiClient.getInstance(context).getLayers { success: Boolean, data: MyKycHashData?, errorStr: String? ->
            if (success) {
                runOnUiThread {
                    mSegmentProgressBar?.visibility = View.GONE
                    val hash = data?.ipfs_issue_address ?: ""
                    if (hash.isNotEmpty()) {
                        getLayersSigners(hash)
                    }
                }


            } else {

                runOnUiThread {
                    mSegmentProgressBar?.visibility = View.GONE
                }
            }
        }
    }

    fun getLayersSigners(key: String?) {
        DebugLog.logWithTag("hash", "hash : " + key)
        mSegmentProgressBar?.visibility = View.VISIBLE
        WalletApiClient.getInstance(this).getLayersSigners(object : LayersSignersCallback {
            override fun onResult(success: Boolean, data: List<GetLayersSignersRequestModel.Layer>?, errorStr: String?) {
                if (success) {
                    mSegmentProgressBar?.visibility = View.GONE
                    if (data != null) {
                        // The list is replaced only when data is non-null, so a successful reply
                        // without data keeps the previous layers.
                        layersList.clear()
                        layersList.addAll(data)

                    }
                } else {
                    mSegmentProgressBar?.visibility = View.GONE

                    ToastUtils.show(this@SegmentsActivity, errorStr)
                }
            }
        }, key)
    }

    private fun showDialogEnterSubject() {
        val builder = AlertDialog.Builder(this)

        val inflater = getSystemService(
                Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val dialogView = inflater.inflate(R.layout.dialog_add_custom_form, null)
        builder.setView(dialogView)
        builder.create()
        // The dialog returned by show is the one shown on screen, and both buttons dismiss that
        // instance.
        val dialog = builder.show()
        // A transparent window background lets only the inflated layout's own drawing show.
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialogView.findViewById<TextView>(R.id.tv_guide_dialog_add_custom_form).text = resources.getString(R.string.segment_title_from)
        dialogView.findViewById<Button>(R.id.btn_cancel).setOnClickListener{
            dialog.dismiss()
        }
        dialogView.findViewById<Button>(R.id.btn_ok).setOnClickListener{
            val subject = dialogView.findViewById<MyEditText>(R.id.edt_dialog_add_custom_form).text()
            // An empty name keeps the dialog open and sends no request.
            if(!subject.isNullOrEmpty()) {
                dialog.dismiss()
                getKeyForCustomSegment(subject)
            }
        }
    }

    fun getKeyForCustomSegment(segmentName: String){
        mSegmentProgressBar?.visibility = View.VISIBLE
        WalletApiClient.getInstance(this).getCustomSegmentKey(segmentName, object : SegmentCallback{
            override fun onSegmentResult(success: Boolean, data: KeyForCustomSegmentData?, errorStr: String?) {
                runOnUiThread {
                    if(success) {
                        mSegmentProgressBar?.visibility = View.GONE
                        // If the reply lacks data, this falls back to id -1 and an empty key and
                        // still opens the screen.
                        startActivity(CustomSegmentActivity.createIntent(this@SegmentsActivity, segmentName, data?.id ?: -1, data?.aesKey ?: ""))
                    }else{
                        mSegmentProgressBar?.visibility = View.GONE
                        ToastUtils.show(this@SegmentsActivity, errorStr ?: "")
                    }
                }
            }
        })
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_segments)
        // The light status bar flag exists only from API 23, so older versions skip it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            this.window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        }
        // setUp creates the adapter that the list response later notifies, so it has to run before
        // onResume starts a request.
        setUp()
        listeners()
    }

    override fun onResume() {
        super.onResume()
        // This runs on every return to the screen, so the list is fetched again after each child
        // screen closes. Missing extras fall back to form id "1" and a limit of 0, which means no
        // custom row.
        val segmentId = intent?.getStringExtra(getSegmentId()) ?: "1"
        val customNumberMax = intent?.getIntExtra(getCustomLimit(), 0) ?: 0
        DebugLog.log("sss "+ customNumberMax)
        getSegmentsRequest(segmentId, customNumberMax)
    }

    override fun onSupportNavigateUp(): Boolean {
        // The toolbar up arrow behaves exactly like the back button.
        onBackPressed()
        return true

    }
    override fun onAuthSignerClicked(hash: String?) {
        Log.i("MyError", "layersList " + layersList.size)
        // Each layer whose layerId equals the clicked hash opens a signer screen. Duplicate ids
        // therefore open several screens, and no match opens none.
        layersList.forEach { it2 ->
            Log.i("MyError", "A " + it2.layerId + "  check  " + hash)

            if (it2.layerId.equals(hash)) {
                DebugLog.logWithTag("list", "list : " + it2.authSignData)
                val list = it2.authSignData
                startActivity(LayersSignersActivity.createIntent(this, list, hash ?: ""))
            }
        }
    }

    override fun onMoreDetailListener(id: String, title: String, segmentPosition: Int) {
        // The custom row is caught by its id here, so only other rows reach the segmentList lookup
        // below, where segmentPosition must be a valid index.
        if(id == "custom"){
            showDialogEnterSubject()
        }else {
            // A segment whose code is "3" goes straight to the pre-invoice on its own; every other
            // segment opens the dynamic form with false as the last argument.
            if (segmentList[segmentPosition].code == "3") {
                val segems = ArrayList<SegmentItem>()
                segems.add(segmentList[segmentPosition])
                startActivity(PreinvoiceKycActivity.createIntent(context, segems, this))
            } else {
                startActivity(DynamicFormActivity.createIntent(this, title, id, segmentList[segmentPosition], this, false))
            }
        }
    }

    override fun onLatestAuthSignerClicked(position: Int?) {
        // A null position is ignored. Otherwise the form opens with the item's title as title, id
        // as id, and true as the last argument.
        position?.let {
            startActivity(DynamicFormActivity.createIntent(this, segmentList[it].title ?: "", segmentList[it]?.id ?: "", segmentList[it], this, true))
        }
    }

}
