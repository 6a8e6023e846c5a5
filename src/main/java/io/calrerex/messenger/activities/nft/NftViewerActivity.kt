/*
 * Shows the details of one NFT or DRN code loaded from the wallet API. onCreate inflates the
 * layout, then runs setup and listeners. setup reads the companion `code`, prepares the image list
 * and requests the record. The callback hands the record to setupData when the code starts with
 * "NFT" and to setupDataDRN otherwise. Each of those starts further requests for specification,
 * images and xlm text, and fills pdfurl and pdfHash for the pdf buttons. Every network callback
 * moves to the UI thread before it touches views. Tapping the linked code overwrites `code` and
 * reruns setup, so the screen reloads in place.
 */
package io.calrerex.messenger.activities.nft

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.webkit.WebView
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.ms.square.android.expandabletextview.ExpandableTextView

import app.network.WalletApiClient
import app.resources4.ViewIds
import app.ui.AccountKeys

import io.calrerex.messenger.R
import io.calrerex.messenger.activities.BaseActivity
import io.calrerex.messenger.adapters.NftImagesAdapter
import io.calrerex.messenger.helpers.AppUtils
import io.calrerex.messenger.helpers.DebugLog
import io.calrerex.messenger.models.SharedPreferencesHandler
import io.calrerex.messenger.models.nft.NftData
import io.calrerex.messenger.models.nft.Warehouse
import io.calrerex.messenger.models.nft.specification.SpecificationData
import io.calrerex.messenger.views.ToastUtils


class NftViewerActivity : BaseActivity() {

    private val context: Context = this
    /**
     * Shared by reference with NftImagesAdapter and only changed in place, never reassigned, so
     * the adapter sees every update after notifyDataSetChanged.
     */
    private val nft_images = ArrayList<String>()
    /**
     * Used only to ask isFa, which decides whether the issued date is shown with Persian digits.
     */
    private val memory = SharedPreferencesHandler(context)
    /**
     * Empty until a record loads, and both pdf buttons do nothing while it is empty. Once set, it
     * always starts with the gateway prefix, so it is non-empty after any loaded record.
     */
    var pdfurl = ""
    var pdfHash = ""

    /**
     * Builds one "title : value" line per entry, each ending in a newline. For example, [(Color,
     * Red), (Size, M)] gives "Color : Red\nSize : M\n", and an empty list gives an empty string.
     */
    private fun convertListToString(list: ArrayList<SpecificationData>): CharSequence {

        var description = ""
        for (item in list) {

            description += item.title + " : " + item.value + "\n"
        }

        return description
    }

    companion object {

        /**
         * Static state holding the code being shown. createIntent writes it before launch, setup
         * and getWarehouseFromList read it, and a tap on the linked code replaces it.
         */
        var code: String = ""

        /**
         * The returned intent carries no extras, so the code reaches the activity only through the
         * companion field set here.
         */
        fun createIntent(context: Context, code: String): Intent {

            this.code = code

            return Intent(context, NftViewerActivity::class.java)
        }
    }

    /**
     * Chooses the warehouse to link. First choice is the last, by id, of the warehouses owned by
     * the current public key and not burned. For DRN codes with no such warehouse, it falls back
     * to the last warehouse overall, but only when the certificate's NFT balance is zero or less
     * and the DRN balance is positive. Otherwise it returns null.
     */
    private fun getWarehouseFromList(warehouses: ArrayList<Warehouse>?, data: NftData): Warehouse? {

        val ownedWarehouses = ArrayList<Warehouse>()
        var warehouse: Warehouse? = null

        // Ordering by id comes before the ownership filter, so ownedWarehouses keeps that id order.
        if (warehouses != null && warehouses.size > 1) {

            // sortWith reorders the caller's list in place, so data.warehouses stays sorted after
            // this call.
            warehouses.sortWith(WarehouseIdComparator<Warehouse>())
        }

        if (warehouses != null) {
            for (item in warehouses) {

                if (item.owner_public != null) {
                    // The comparison with false skips warehouses whose drn_burned is true as well
                    // as those where it is null.
                    if (item.owner_public == AppUtils.getPublicKey() && item.drn_burned == false) {

                        ownedWarehouses.add(item)
                    }
                }
            }
        }

        if (ownedWarehouses.size != 0) {

            // After the id sort this is the owned warehouse with the highest id; for owned ids 3
            // and 7 it returns 7.
            warehouse = ownedWarehouses.lastOrNull()
        } else {

            //find nft
            if (code.startsWith("DRN") && ownedWarehouses.size == 0) {

                if (data.certificate != null) {

                    val nft = data.certificate
                    if (nft != null && nft.code!=null && warehouses!=null && warehouses.isNotEmpty()) {


                            // Balances come back as strings and are parsed to Double; a string
                            // that is not a number makes parseDouble throw.
                            val nft_balance = java.lang.Double.parseDouble(AccountKeys.getSpendableBalance(nft.code!!))
                            val drn_balance = java.lang.Double.parseDouble(AccountKeys.getSpendableBalance(code))

                            DebugLog.log("nft : $nft_balance")
                            DebugLog.log("drn : $drn_balance")

                            // Example: NFT balance 0.0 and DRN balance 5.0 take the last
                            // warehouse; an NFT balance of 1.0 adds nothing, and null is returned.
                            if (nft_balance <= 0.0 && drn_balance > 0.0) {

                                val warehous = warehouses.lastOrNull()
                                if(warehous!=null){

                                    ownedWarehouses.add(warehous)
                                }
                            }

                    }
                }
            }

            // At this point the list can only be non-empty through the DRN balance fallback above.
            if (ownedWarehouses != null && ownedWarehouses.size != 0) {

                warehouse = ownedWarehouses.lastOrNull()
            }
        }

        return warehouse
    }

    private fun listeners() {

        // Shows the pdf in an in-app WebView dialog, keyed by the hash rather than by the full
        // url.
        findViewById<ImageButton>(ViewIds.viewPdfButton).setOnClickListener {

            if (pdfurl.isNotEmpty()) {

                showDialogPdf(pdfHash)
            }
        }

        // Hands the full gateway url to whatever app handles ACTION_VIEW.
        findViewById<ImageButton>(ViewIds.openPdfButton).setOnClickListener {

            if (pdfurl.isNotEmpty()) {

                val openURL = Intent(Intent.ACTION_VIEW)
                openURL.setData(Uri.parse(pdfurl))
                startActivity(openURL)
            }
        }

        findViewById<TextView>(ViewIds.linkedCodeText).setOnClickListener {

            // Clears the old images before reloading, so they vanish while the new request is
            // pending. The adapter is notified because it shares this list.
            nft_images.clear()
            findViewById<RecyclerView>(ViewIds.imagesList).adapter?.notifyDataSetChanged()
            // The text now on screen becomes the new code, which decides whether the next load
            // uses the NFT or the DRN layout.
            code = findViewById<TextView>(ViewIds.linkedCodeText).text.toString() ?: ""

            setup()
        }
    }

    /**
     * Can run more than once: from onCreate and again after each tap on the linked code. Each run
     * sets a new adapter over the same image list.
     */
    private fun setup() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        }

        setSupportActionBar(findViewById<Toolbar>(ViewIds.toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(false)
        supportActionBar?.setDisplayShowTitleEnabled(false)


        //set title
        if (!code.startsWith("NFT")) findViewById<TextView>(ViewIds.titleText).text = resources.getString(R.string.drn_details) else findViewById<TextView>(ViewIds.titleText).text = resources.getString(R.string.nft_details)

        // Stays disabled until getNftData succeeds with data, which blocks a second tap while a
        // load is in flight.
        findViewById<TextView>(ViewIds.linkedCodeText).isEnabled = false

        //setup nft images
        setupImages()

        //setup code drn
        findViewById<TextView>(ViewIds.codeText).text = code

        //get nft status
        getNftData(code)

    }

    /**
     * Fills the NFT layout. It sets the NFT labels, shows the five NFT sections and hides
     * warehousing. It requests xlm text by the certificate hash. The linked code shows the chosen
     * warehouse's code as a tappable chip, or "- - -" when none is found.
     */
    private fun setupData(data: NftData) {

        if (data.description != null) findViewById<ExpandableTextView>(ViewIds.descriptionText).text = AppUtils.formatText(data.description!!)

        findViewById<TextView>(ViewIds.codeLabel).text = (resources.getString(R.string.nft_code))
        findViewById<TextView>(ViewIds.certificateLabel).text = resources.getString(R.string.certificate)
        findViewById<TextView>(ViewIds.linkedCodeLabel).text = resources.getString(R.string.drn)

        getSpecification((data.id ?: "").toString())
        getNftImages((data.id ?: "").toString())
        getXlm((data.certificate?.certificate_hash ?: "").toString())

        pdfurl = "https://esb.service.example/microservice/ipfs/" + data.certificate?.audition_hash
        // Falls back to an empty hash when there is no certificate or audition hash.
        pdfHash = data.certificate?.audition_hash ?: ""
        findViewById<TextView>(ViewIds.pdfUrlText).text = pdfurl

        val wr = getWarehouseFromList(data.warehouses, data)

        // A null warehouse, a null code and an empty code all get the plain, non-clickable
        // placeholder.
        if (wr?.code == null || wr.code?.isEmpty() == true) {

            findViewById<TextView>(ViewIds.linkedCodeText).setBackgroundResource(0)
            findViewById<TextView>(ViewIds.linkedCodeText).setTextColor(resources.getColor(R.color.textColor))
            findViewById<TextView>(ViewIds.linkedCodeText).text = "- - -"
            findViewById<TextView>(ViewIds.linkedCodeText).isClickable = false
        } else {

            findViewById<TextView>(ViewIds.linkedCodeText).isClickable = true
            findViewById<TextView>(ViewIds.linkedCodeText).setBackgroundResource(R.drawable.ripple_invite)
            findViewById<TextView>(ViewIds.linkedCodeText).setTextColor(resources.getColor(R.color.white))
            findViewById<TextView>(ViewIds.linkedCodeText).text = wr.code ?: ""
        }

        findViewById<LinearLayout>(ViewIds.nftHeaderLayout).visibility = View.VISIBLE
        findViewById<LinearLayout>(ViewIds.nftInfoLayout).visibility = View.VISIBLE
        findViewById<LinearLayout>(ViewIds.nftDetailsLayout).visibility = View.VISIBLE
        findViewById<LinearLayout>(ViewIds.nftSummaryLayout).visibility = View.VISIBLE
        findViewById<LinearLayout>(ViewIds.nftFooterLayout).visibility = View.VISIBLE

        // Only the exact status "000" shows the success icon; any other value shows the fail icon.
        if (data.status.equals("000")) findViewById<ImageView>(ViewIds.statusImage).setImageResource(R.drawable.sign_success) else findViewById<ImageView>(ViewIds.statusImage).setImageResource(R.drawable.sign_fail)

        findViewById<LinearLayout>(ViewIds.warehousingLayout).visibility=View.GONE

        // Takes the first ten characters of the timestamp and expects at least that many; a null
        // certificate or issued_at gives an empty string.
        val wdate = data.certificate?.issued_at?.substring(0, 10) ?: ""
        findViewById<TextView>(ViewIds.issuedDateText).text = if (memory.isFa()) AppUtils.toPersian(wdate) else wdate
        findViewById<TextView>(ViewIds.validatorNameText).text = data.validator_name ?: ""

    }

    /**
     * Fills the DRN layout, the mirror of setupData. It hides the five NFT sections and shows the
     * warehousing section. Its xlm text and issued date come from the chosen warehouse instead of
     * the certificate, and the linked code shows the certificate's NFT code.
     */
    private fun setupDataDRN(data: NftData) {

        if (data.description != null) findViewById<ExpandableTextView>(ViewIds.descriptionText).text = AppUtils.formatText(data.description!!)

        val wr = getWarehouseFromList(data.warehouses, data)

        getSpecification((data.id ?: "").toString())
        getNftImages((data.id ?: "").toString())
        getXlm((wr?.warehouse_hash ?: "").toString())

        pdfurl = "https://esb.service.example/microservice/ipfs/" + data.certificate?.audition_hash
        pdfHash = data.certificate?.audition_hash ?: ""
        findViewById<TextView>(ViewIds.pdfUrlText).text = pdfurl

        findViewById<TextView>(ViewIds.linkedCodeText).text = data.certificate?.code ?: ""

        findViewById<TextView>(ViewIds.codeLabel).text = (resources.getString(R.string.token_code))
        findViewById<TextView>(ViewIds.certificateLabel).text = resources.getString(R.string.drn_bill)
        findViewById<TextView>(ViewIds.linkedCodeLabel).text = resources.getString(R.string.nft_code)

        findViewById<LinearLayout>(ViewIds.nftHeaderLayout).visibility = View.GONE
        findViewById<LinearLayout>(ViewIds.nftInfoLayout).visibility = View.GONE
        findViewById<LinearLayout>(ViewIds.nftDetailsLayout).visibility = View.GONE
        findViewById<LinearLayout>(ViewIds.nftSummaryLayout).visibility = View.GONE
        findViewById<LinearLayout>(ViewIds.nftFooterLayout).visibility = View.GONE

        if (data.status.equals("000")) findViewById<ImageView>(ViewIds.statusImage).setImageResource(R.drawable.sign_success) else findViewById<ImageView>(ViewIds.statusImage).setImageResource(R.drawable.sign_fail)

        val wdate = wr?.issued_at?.substring(0, 10) ?: ""
        findViewById<TextView>(ViewIds.issuedDateText).text = if (memory.isFa()) AppUtils.toPersian(wdate) else wdate

        findViewById<LinearLayout>(ViewIds.warehousingLayout).visibility=View.VISIBLE
        findViewById<TextView>(ViewIds.warehousingNameText).text = data.warehousing_name ?: ""

    }

    /**
     * Lays the images out horizontally. A tap opens the image dialog with the url at that
     * position.
     */
    private fun setupImages() {
        findViewById<RecyclerView>(ViewIds.imagesList).layoutManager = LinearLayoutManager(this, RecyclerView.HORIZONTAL, false)
        findViewById<RecyclerView>(ViewIds.imagesList).adapter = NftImagesAdapter(this, nft_images) { position ->

            showDialogImage(nft_images[position])
        }
    }

    private fun setupSpecification(list: ArrayList<SpecificationData>) {

        findViewById<ExpandableTextView>(ViewIds.specificationText).text = convertListToString(list)
    }

    //get nft onfo from server
    fun getNftData(code: String) {

        // The prefix of the code passed in chooses the layout. A success with null data leaves the
        // linked code disabled, and a failure shows the error as a toast.
        WalletApiClient.getInstance(this).getNftData(code) { success, data, error ->
            if (success) {
                if (context != null) {

                    this@NftViewerActivity.runOnUiThread {

                        if (data != null) {

                            findViewById<TextView>(ViewIds.linkedCodeText).isEnabled = true
                            if (code.startsWith("NFT")) setupData(data) else setupDataDRN(data)
                        }
                    }
                }
            } else {
                if (context != null) {

                    this@NftViewerActivity.runOnUiThread {

                        ToastUtils.show(context, error)
                    }
                }
            }
        }
    }

    /**
     * Each returned item is appended to the gateway prefix to form an image url. The list is
     * cleared first, so repeated loads do not stack images.
     */
    fun getNftImages(code: String) {

        WalletApiClient.getInstance(this).getNftImages(code) { success, data, error ->
            if (success) {
                if (context != null) {

                    this@NftViewerActivity.runOnUiThread {

                        if (data != null) {

                            nft_images.clear()
                            for (item in data) {

                                val url = "https://esb.service.example/microservice/ipfs/" + item
                                nft_images.add(url)
                                findViewById<RecyclerView>(ViewIds.imagesList).adapter?.notifyDataSetChanged()
                            }
                        }
                    }
                }
            } else {
                if (context != null) {

                    this@NftViewerActivity.runOnUiThread {

                        ToastUtils.show(context, error)
                    }
                }
            }
        }
    }

    /**
     * The returned list goes straight to setupSpecification on the UI thread.
     */
    fun getSpecification(code: String) {

        WalletApiClient.getInstance(this).getSpecification(code) { success, data, error ->
            if (success) {
                if (context != null) {

                    this@NftViewerActivity.runOnUiThread {

                        setupSpecification(data)
                    }
                }
            } else {
                if (context != null) {

                    this@NftViewerActivity.runOnUiThread {

                        ToastUtils.show(context, error)
                    }
                }
            }
        }
    }

    /**
     * On failure the xlm text keeps whatever it showed before.
     */
    fun getXlm(hash: String) {

        WalletApiClient.getInstance(context).getNftXlm(hash) { success, data, error ->
            if (success) {
                if (context != null) {

                    runOnUiThread {

                        findViewById<ExpandableTextView>(ViewIds.xlmText).text = data
                    }
                }
            } else {
                if (context != null) {

                    runOnUiThread {

                    }
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The layout must be set before setup and listeners, because both look up views by id.
        setContentView(R.layout.activity_nft_viewer)
        setup()
        listeners()
    }

    /**
     * The toolbar's up arrow acts like the back button.
     */
    override fun onSupportNavigateUp(): Boolean {

        onBackPressed()
        return true
    }

    /**
     * The parameter holds an image url and shadows the pdfurl field inside this method. Glide
     * fills the dialog's ImageView, showing the placeholder until the image arrives.
     */
    fun showDialogImage(pdfurl: String) {

        runOnUiThread {
            val builder = AlertDialog.Builder(this)
            val inflater = getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            val dialogLayout = inflater.inflate(R.layout.dialog_view_image, null)
            builder.setView(dialogLayout)
            builder.create()
            builder.show()


            Glide.with(this).load(pdfurl)
                    .placeholder(R.drawable.white_logo)
                    .into(dialogLayout.findViewById<ImageView>(ViewIds.dialogImage))

        }
    }

    /**
     * The parameter shadows the pdfHash field. The page is addressed by hash on the WebView host,
     * not by the gateway pdfurl.
     */
    fun showDialogPdf(pdfHash: String) {

        runOnUiThread {
            val builder = AlertDialog.Builder(this)
            val inflater = getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            val dialogLayout = inflater.inflate(R.layout.dialog_pdf_viewer, null)
            builder.setView(dialogLayout)
            builder.create()
            builder.show()

            // JavaScript is enabled before loadUrl, so scripts run from the first load of the
            // page.
            dialogLayout.findViewById<WebView>(ViewIds.pdfWebView).settings.javaScriptEnabled = true
            val htmlData = "https://ipfs.service.example/webview/${pdfHash}"
            dialogLayout.findViewById<WebView>(ViewIds.pdfWebView).loadUrl(htmlData)
        }
    }
}
