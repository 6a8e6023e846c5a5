/*
 * Lets the user pick KYC segments and, in the pay mode, turns each chosen segment into a signed
 * layer before handing them on. The static mode chosen by the intent factory decides the start:
 * confirmation mode loads the segment list straight away, while pay mode first fetches the
 * account's layer data and then shows only segments whose id is in it. On confirm in pay mode,
 * selected segments are processed one at a time by index: the issue record is looked up, the
 * encrypted content is fetched by address, decrypted, and signed together with the ledger time.
 * Each finished layer is appended to one shared request, and after the last one that request and
 * the selection are passed to the address manager screen.
 */
package io.calrerex.messenger.activities.kyc

import app.ui.AccountKeys
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import callbacks.SegmentsListCallback
import sa.HashUtils
import io.calrerex.messenger.R
import io.calrerex.messenger.activities.AddressManagerActivity
import io.calrerex.messenger.activities.BaseActivity
import io.calrerex.messenger.adapters.SegmentSelectorAdapter
import io.calrerex.messenger.helpers.AppUtils
import io.calrerex.messenger.helpers.DebugLog
import io.calrerex.messenger.models.BodyAuthRequest
import io.calrerex.messenger.models.Layer
import io.calrerex.messenger.models.getmykychash.MyKycHashData
import io.calrerex.messenger.views.ToastUtils
import security.crypto.KeyStoreHelper
import pp.NetworkConfig
import pp.NetworkProvider
import app.network.WalletApiClient
import org.calrerex.sdk.StrKey
import app.resources4.ViewIds
import segments.SegmentItem
import segments.SegmentsResponse
import app.webbridge.CurveCallback
import app.webbridge.MessageSigner
import app.webbridge.WebViewKeyExchange

class SelectSegmentActivity : BaseActivity() {
    /**
     * Every segment shown in the list; the adapter holds this same list, so it must be changed in
     * place and then followed by notifyDataSetChanged.
     */
    private val segmentList: ArrayList<SegmentItem> = ArrayList()
    /**
     * Snapshot of the selected items taken on confirm; checkSegmentData reads it by index, so it
     * must not change while a send is running.
     */
    private val segmentSelected: ArrayList<SegmentItem> = ArrayList()
    var context: Context = this
    /**
     * Position in segmentSelected of the segment now being processed; it is reset to 0 when the
     * chain ends or fails.
     */
    var index = 0
    /**
     * Guards the confirm button so a second tap cannot start a parallel chain while one is
     * running.
     */
    private var sending = false
    /**
     * Set only in pay mode once the layer data loads; it gives the layer id filter and the issue
     * address used for the hash lookup.
     */
    var myKycHashData: MyKycHashData? = null

    companion object {
        /**
         * Set only by createConfirmationIntent and cleared in onDestroy when this screen finishes.
         */
        var segmentsActivity: Activity? = null
        var confirmationMode: String = "Confirmation"
        var paySkycMode: String = "PaySkycMode"
        /**
         * Held in the companion object, so it is shared by all instances and keeps the value set
         * by whichever factory ran last.
         */
        var mode: String = ""
        /**
         * Stores the calling activity and switches the shared mode to confirmation before building
         * a plain intent with no extras.
         */
        fun createConfirmationIntent(context: Context, segmentsActivity: Activity): Intent {
            this.segmentsActivity = segmentsActivity
            mode = confirmationMode
            val intent = Intent(context, SelectSegmentActivity::class.java)
            return intent
        }

        /**
         * Switches the shared mode to pay mode and leaves segmentsActivity as it is.
         */
        fun createPaySkycIntent(context: Context): Intent {
            mode = paySkycMode
            val intent = Intent(context, SelectSegmentActivity::class.java)
            return intent
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_segment_selector)
        setup()
        listeners()
    }

    override fun onDestroy() {
        // Clears the static activity reference only on a real finish, not when the screen is
        // recreated, for example after rotation.
        if (isFinishing) segmentsActivity = null
        super.onDestroy()
    }

    private fun setup() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            this.window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        }
        setSupportActionBar(findViewById<Toolbar>(ViewIds.toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(false)
        supportActionBar?.setDisplayShowTitleEnabled(false)

        findViewById<RecyclerView>(ViewIds.segmentsRecycler).layoutManager = LinearLayoutManager(this)
        // The adapter gets the mode as it is when setup runs, and calls back whenever a selection
        // changes.
        findViewById<RecyclerView>(ViewIds.segmentsRecycler).adapter =
            SegmentSelectorAdapter(this, segmentList, mode) {
                // The confirm button is toggled only after the layer data has loaded, so in
                // confirmation mode this callback never changes it.
                if (myKycHashData != null)
                    findViewById<Button>(ViewIds.confirmButton).isEnabled = isSelected()
            }
        // With any other mode value, for example an empty one, nothing is loaded and the list
        // stays empty.
        if (mode == confirmationMode) {
            getSegmentsRequest("1")
        } else if (mode == paySkycMode) {
            getSkycHash()
        }
    }

    private fun listeners() {
        findViewById<Button>(ViewIds.confirmButton).setOnClickListener {
            // Taps are ignored while a chain started by createBodyAndSend is still running.
            if (sending) return@setOnClickListener
            segmentSelected.clear()
            for (item in segmentList) {
                if (item.selected == true) segmentSelected.add(item)
            }
            // In confirmation mode a tap only refreshes segmentSelected and sends nothing.
            if (mode != confirmationMode) {
                createBodyAndSend()
            }
        }
    }

    /**
     * Expects at least one selected segment, because the first step reads segmentSelected at the
     * current index.
     */
    fun createBodyAndSend() {
        findViewById<ProgressBar>(ViewIds.progressBar).visibility = View.VISIBLE
        sending = true
        // One ledger time is read here and reused for every segment's signature and for the
        // request body.
        val date = NetworkProvider.getInstance(NetworkConfig.DEFAULT).getLedgerTime()
        val baddyRequest = BodyAuthRequest(
            date.toString(), null,
            null, AppUtils.getAccountId(), arrayListOf(), null
        )

        // Drives the sequence: each success moves index on and processes the next segment, and the
        // first failure stops the chain and resets the state.
        val callback = object : PreinvoiceKycActivity.AuthCallback {
            override fun onFailure(message: String) {
                context?.let { context ->
                    runOnUiThread {
                        // Resetting index and sending lets the user tap confirm again and start
                        // from the first segment.
                        index = 0
                        sending = false
                        findViewById<ProgressBar>(ViewIds.progressBar).visibility = View.GONE
                        ToastUtils.show(context, message)
                    }
                }
            }

            override fun onSuccess() {
                index++
                if (index < segmentSelected.size) {
                    // The same callback object is passed again, so every step reports back here.
                    checkSegmentData(index, date.toString(), baddyRequest, this)
                } else {
                    findViewById<ProgressBar>(ViewIds.progressBar).visibility = View.GONE
                    index = 0
                    sending = false
                    // Runs after the last segment succeeds, when the request holds one layer for
                    // each success reported.
                    sendDataFor(baddyRequest)
                }
            }
        }
        DebugLog.log("1")
        checkSegmentData(index, date.toString(), baddyRequest, callback)
    }

    /**
     * A failure here shows the empty text and never loads segments, so nothing can be selected in
     * pay mode.
     */
    private fun getSkycHash() {
        findViewById<ProgressBar>(ViewIds.progressBar)?.visibility = View.VISIBLE
        WalletApiClient.getInstance(this).getLayers { success, data, message ->
            if (success) {
                runOnUiThread {
                    findViewById<ProgressBar>(ViewIds.progressBar)?.visibility = View.GONE
                    // The layer data must be stored before getSegmentsRequest runs, because the
                    // pay mode filter reads it.
                    myKycHashData = data
                    getSegmentsRequest("1")

                }
            } else {
                runOnUiThread {
                    findViewById<ProgressBar>(ViewIds.progressBar)?.visibility = View.GONE
                    findViewById<TextView>(ViewIds.noSegmentsText).visibility = View.VISIBLE
                }


            }
        }
    }

    fun getSegmentsRequest(formId: String) {
        findViewById<ProgressBar>(ViewIds.progressBar)?.visibility = View.VISIBLE
        WalletApiClient.getInstance(this).getSegmentsList(
            formId,
            object : SegmentsListCallback {
                override fun onResult(
                    success: Boolean,
                    response: SegmentsResponse?,
                    message: String?
                ) {
                    if (success) {
                        this@SelectSegmentActivity.runOnUiThread {
                            // The list is cleared only on success, so on failure the previous
                            // items stay shown.
                            segmentList.clear()
                            findViewById<ProgressBar>(ViewIds.progressBar)?.visibility = View.GONE
                            response?.items?.let { items ->
                                for (item in items) {
                                    Log.i("drgdglrdjg", item.title + "   " + item.id)

                                    // In pay mode an item is kept only when its id is among the
                                    // loaded layer ids, and if there are no layers nothing is
                                    // added.
                                    if (mode == paySkycMode) {

                                        myKycHashData?.layers?.let {
                                            if (it.contains(item.id))
                                                segmentList.add(item)
                                        }
                                    } else {
                                        segmentList.add(item)
                                    }
                                }
                            }
                            Log.i("drgdglrdjg", "------------------------------------")
                            myKycHashData?.layers?.let { array ->
                                array.forEach {
                                    Log.i("drgdglrdjg", it)
                                }
                            }
                            findViewById<RecyclerView>(ViewIds.segmentsRecycler).adapter?.notifyDataSetChanged()
                            // The empty text shows only when the server returned zero items, not
                            // when filtering leaves the list empty or the response is null.
                            if (response?.items?.size == 0) findViewById<TextView>(
                                ViewIds.noSegmentsText
                            ).visibility =
                                View.VISIBLE
                        }
                    } else {
                        this@SelectSegmentActivity.runOnUiThread {
                            findViewById<ProgressBar>(ViewIds.progressBar)?.visibility = View.GONE
                            findViewById<TextView>(ViewIds.noSegmentsText).visibility = View.VISIBLE
                            ToastUtils.show(this@SelectSegmentActivity, message)
                        }
                    }
                }
            }
        )
    }

    /**
     * True as soon as any item is marked selected, and false for an empty list.
     */
    fun isSelected(): Boolean {
        var selected = false
        for (item in segmentList) {
            if (item.selected == true) selected = true
        }
        return selected
    }

    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }

    /**
     * Wraps the shared callback so that a finished layer is added to the request body before the
     * sequence moves on.
     */
    fun checkSegmentData(
        i: Int,
        time: String,
        body: BodyAuthRequest,
        callback: PreinvoiceKycActivity.AuthCallback
    ) {
        DebugLog.log("22")
        getSegmentData(
            segmentSelected.get(i).id ?: "",
            time,
            SendCallbackAdapter(body, callback)
        )
    }

    /**
     * Looks up the issue records stored under the issue address and continues with every record
     * whose layer_id equals the segment id.
     */
    fun getSegmentData(
        id: String,
        time: String,
        callback: PreinvoiceKycActivity.LayerCallback
    ) {
        DebugLog.log("33")
        // An empty address is sent when the layer data has not loaded.
        WalletApiClient.getInstance(context).getSegmentsHash(
            myKycHashData?.ipfs_issue_address ?: ""
        ) { isSuccess, data, message ->
            if (isSuccess) {
                DebugLog.log("id : $id")
                DebugLog.log("data segment : ${data.size}")
                // Each matching record starts its own fetch, so each one reports to the same
                // callback on its own.
                for (item in data) {
                    if (item.layer_id.equals(id)) {
                        DebugLog.log("5")
                        getEncryptedSegments(
                            item.address ?: "",
                            id,
                            time,
                            callback
                        )
                    }
                }
                // Gives an explicit failure when no record matches, because otherwise the loop
                // above would start nothing and the chain would stop without a report.
                if (data.none { it.layer_id.equals(id) }) {
                    callback.onFailure(getString(R.string.server_error))
                }
            } else {
                DebugLog.log("error1")
                callback.onFailure(message)
            }
        }
    }

    /**
     * Fetches the encrypted content at the given address, decrypts it, and wraps the text in a
     * Layer that holds the raw text and a signature.
     */
    fun getEncryptedSegments(
        segmentHash: String,
        id: String,
        time: String,
        callback: PreinvoiceKycActivity.LayerCallback
    ) {
        WalletApiClient.getInstance(context).getIpfsSegment(
            segmentHash
        ) { isSuccess, encryptedData, message ->
            if (isSuccess) {
                DebugLog.log("encryptedData : $encryptedData")
                decrypt(encryptedData, object : DecryptCallback {
                    override fun onSuccess(data: String) {
                        // Only the id is set here; the raw text and the signature are filled in
                        // below.
                        val layer = Layer(id, null, null)
                        DebugLog.log("data ::$data")
                        layer.raw = data
                        // The signature covers the SHA-256 of "<data>.<time>" with backslashes removed
                        val nonce = data + "." + time
                        // For example, the raw text {\"a\":1} with time 42 gives the message
                        // {"a":1}.42, which is what gets hashed.
                        val message = nonce.replace("\\", "")
                        val sha = HashUtils.sha256(message.toByteArray(Charsets.UTF_8))
                        val signature =
                            MessageSigner.signBytes(context, sha)
                        DebugLog.log("signature ::$signature")
                        layer.signature = signature
                        callback.onSuccess(layer)


                    }

                    override fun onFailure() {
                        // Reports the fetch message, since the decrypt callback carries no error
                        // text of its own.
                        callback.onFailure(message)
                    }
                })
            } else {
                callback.onFailure(message)
            }
        }
    }

    /**
     * Lets decrypt report to its caller once the work, which may be asynchronous, is done, without
     * sharing the layer callback types.
     */
    interface DecryptCallback {
        fun onSuccess(data: String)
        fun onFailure()
    }

    /**
     * Uses the saved key material for this account if there is any, and otherwise creates it once
     * through the web view key exchange before decrypting.
     */
    fun decrypt(data: String, callback: DecryptCallback) {
        if (WebViewKeyExchange.getInstance(context).hasSavedKeys(AppUtils.getAccountId())
        ) {
            DebugLog.log("----A")
            if (context != null) {
                runOnUiThread {
                    try {
                        // Uses the first alias in the key store, so at least one alias must exist;
                        // otherwise an exception is thrown and mapped to onFailure.
                        val decrypt = WebViewKeyExchange.getInstance(context).deriveKeys(
                            AppUtils.getAccountId(), data,
                            KeyStoreHelper(context).listAliases().first()
                        )
                        DebugLog.log("decrypt : $decrypt")
                        callback.onSuccess(decrypt)
                    } catch (ex: Exception) {
                        DebugLog.log("----E " + ex.message)
                        callback.onFailure()
                    }

                }
            }
        } else {
            DebugLog.log("----B")
            // The activity is kept in a local variable so the nested callbacks can post to the UI
            // thread through it.
            var activity: SelectSegmentActivity = this
            WebViewKeyExchange.getInstance(context).setupWebView {
                // Builds the curve keys from the account's stored secret seed and its public
                // account id.
                val secretKey = StrKey.decodeStellarSecretSeed(
                    AccountKeys.getSecretSeed2(context)
                )
                val publicKey = StrKey.decodeStellarAccountId(AppUtils.getAccountId())
                DebugLog.log("----C")
                it.init(
                    publicKey, secretKey,
                    object : CurveCallback {
                        override fun onKeysReady(
                            publicKeyBytes: ByteArray?,
                            privateKeyBytes: ByteArray?,
                        ) {
                            // Saves the new keys under the account id before deriving, so later
                            // calls take the saved keys path.
                            it.saveKeys(
                                AppUtils.getAccountId(),
                                it.publicKey,
                                it.privateKey,
                                KeyStoreHelper(context).listAliases().first()

                            )
                            if (context != null) {
                                activity.runOnUiThread {
                                    try {
                                        DebugLog.log("----D")
                                        // Does the same derivation as the saved keys path, now
                                        // that the keys exist.
                                        val decrypt = WebViewKeyExchange.getInstance(context)
                                            .deriveKeys(
                                                AppUtils.getAccountId(), data,
                                                KeyStoreHelper(
                                                    context
                                                ).listAliases().first()
                                            )
                                        callback.onSuccess(decrypt)
                                    } catch (ex: Exception) {
                                        DebugLog.log("----E " + ex.message)
                                        callback.onFailure()
                                    }
                                }
                            }

                        }

                        // Shows a generic server error and fails the step, which ends the whole
                        // sequence through the AuthCallback.
                        override fun onError() {
                            if (context != null) {
                                ToastUtils.show(
                                    context!!,
                                    getString(R.string.server_error)
                                )
                                callback.onFailure()
                            }
                        }
                    },
                    AppUtils.getAccountId()
                )
            }
        }
    }

    /**
     * Passes the selected segments and the request body, which now holds the collected layers, to
     * the address manager; this screen stays open.
     */
    fun sendDataFor(body: BodyAuthRequest) {
        DebugLog.log("send body")
        startActivity(
            AddressManagerActivity.newSkycIntent(
                this,
                segmentSelected,
                body
            )
        )
    }

    /**
     * Bridges the per segment LayerCallback to the sequence's AuthCallback and owns the step of
     * adding the result to the shared request.
     */
    private class SendCallbackAdapter(
        private val request: BodyAuthRequest,
        private val callback: PreinvoiceKycActivity.AuthCallback
    ) : PreinvoiceKycActivity.LayerCallback {

        override fun onSuccess(layer: Layer) {

            // The request's layers list grows by one for each reported success, in the order the
            // results arrive.
            request.layers.add(layer)

            DebugLog.log("added")
            callback.onSuccess()
        }

        override fun onFailure(message: String) {
            callback.onFailure(message)
        }
    }

}
