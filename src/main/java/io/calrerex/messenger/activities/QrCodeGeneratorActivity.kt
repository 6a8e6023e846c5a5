package io.calrerex.messenger.activities

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.os.Build
import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.InputType
import android.text.TextWatcher
import android.view.MenuItem
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.Spinner

import androidx.core.content.FileProvider

import app.network.WalletApiClient
import app.resources4.ViewIds

import api.RapsaCallback

import io.calrerex.messenger.R
import io.calrerex.messenger.WalletApplication
import io.calrerex.messenger.helpers.AppUtils
import io.calrerex.messenger.helpers.AssetRegistry
import io.calrerex.messenger.helpers.DecimalDigitsInputFilter
import io.calrerex.messenger.helpers.DialogHelper
import io.calrerex.messenger.helpers.QrCodeHelper
import io.calrerex.messenger.views.MyEditText
import io.calrerex.messenger.views.ToastUtils

import java.io.File
import java.math.BigDecimal

import json.JsonRequestBody
import encoding.Base64Utils
import callbacks.AccountCallback

import com.github.sumimakito.awesomeqr.RenderResult

import com.google.zxing.BarcodeFormat
import com.journeyapps.barcodescanner.BarcodeEncoder

import org.calrerex.sdk.responses.AccountResponse

class QrCodeGeneratorActivity : BaseActivity() {
    /**
     * Parallel lists: index i of stringAssets and index i of stringIssuer describe the same asset,
     * and the spinner position indexes both, so they must always be filled together.
     */
    var stringAssets = arrayListOf<String>()
    var stringIssuer = arrayListOf<String>()
    var currentToken: String = ""
    var currentIssuer: String = ""
    /**
     * Set only by generateQRCode, so it stays empty until a code has been generated; the link
     * share button is hidden until then.
     */
    var deeplinkData: String = ""
    var assetCode: String = ""
    private var sequenceNumber: Long? = null
    /**
     * b_id and i_id are copied from the IRR info response and read back when the payload string is
     * built.
     */
    var b_id: String = ""
    var i_id: String = ""
    var context: Context = this
    companion object {
        private var ASSET_CODE: String = "ASSET_CODE"

        /**
         * Both createIntent and setup use this key, so the extra written by one is the extra read
         * by the other.
         */
        val assetCodeKey: String
            get() = ASSET_CODE

        /**
         * The asset code is only a preselection hint: if no spinner entry equals it, the spinner
         * keeps its default first item.
         */
        fun createIntent(context: Context?, assetCode: String): Intent
        {
            val intent = Intent(context, QrCodeGeneratorActivity::class.java)
            intent.putExtra(assetCodeKey, assetCode)
            return intent
        }
    }
    private fun listeners() {
        findViewById<Button>(ViewIds.btnGenerate).setOnClickListener {
            val amountText = findViewById<MyEditText>(ViewIds.etAmount).text.toString()
            if (currentToken.startsWith("IRR")) {
                getSequenceNumberForRapsQr(
                    if (amountText == "") "0" else amountText,
                    tlv(findViewById<EditText>(ViewIds.etMemo).text.toString()),
                    currentToken)
            }
            else {
                val jsonObj = JsonRequestBody()
                // The QR pays into the currently selected account when there is one, otherwise
                // into the store's default account.
                val destination = if(AppUtils.hasSelectedAccount())
                    WalletApplication.accountStore().getAccountId(AppUtils.ca())
                else
                    WalletApplication.accountStore().getDefaultAccountId()
                jsonObj.put("destination", destination)
                // Unlike the IRR path, the amount goes in exactly as typed, including an empty
                // string.
                jsonObj.put("amount", amountText)
                jsonObj.put("code", currentToken)
                jsonObj.put("memo-value", codeData(findViewById<EditText>(ViewIds.etMemo).text.toString()))
                jsonObj.put("issuer", currentIssuer)
                val dataToSend = jsonObj.toString()
                val qrImageView = findViewById<ImageView>(ViewIds.iv_QrCode)
                // false tells generateQRCode that dataToSend is JSON text, so the deeplink nests
                // it as an object rather than a string.
                generateQRCode(dataToSend,qrImageView,800,false)
            }
        }

        findViewById<Button>(ViewIds.btnShareQr).setOnClickListener {
            val relativeLayout: LinearLayout = findViewById(ViewIds.qRBox)
            // Snapshots the whole qRBox layout, QR image included. The share only proceeds when
            // saveBitmapToCache reports success.
            val isSaved = AppUtils.saveBitmapToCache(
                this@QrCodeGeneratorActivity,
                getBitmapFromView(relativeLayout)
            )
            if (isSaved) {
                // The image is resolved as cacheDir/images/image.png and turned into a content URI
                // through FileProvider with this authority, so the receiving app gets a URI rather
                // than a raw file path.
                val imagePath = File(cacheDir, "images")
                val newFile = File(imagePath, "image.png")
                val contentUri = FileProvider.getUriForFile(this@QrCodeGeneratorActivity, "io.calrerex.messenger.fileprovider", newFile)

                if (contentUri != null) {
                    val shareIntent = Intent()
                    shareIntent.action = Intent.ACTION_SEND
                    // Without the read grant, the app picked in the chooser could not open the
                    // content URI.
                    shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                    shareIntent.setDataAndType(contentUri, contentResolver.getType(contentUri))
                    shareIntent.putExtra(Intent.EXTRA_STREAM, contentUri)
                    startActivity(Intent.createChooser(shareIntent, "Choose an app"))
                }
            }
        }
        findViewById<LinearLayout>(ViewIds.layoutContent).setOnClickListener {
            AppUtils.hideKeyboard(this@QrCodeGeneratorActivity)
        }
        // Any edit to the amount hides the QR and its share buttons, so an image or link built for
        // an old amount cannot be shared.
        findViewById<MyEditText>(ViewIds.etAmount).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                findViewById<Button>(ViewIds.btnShareQr).visibility = View.GONE
                findViewById<Button>(ViewIds.btnShareLink).visibility = View.GONE
                findViewById<ImageView>(ViewIds.iv_QrCode).visibility = View.GONE
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                // Empty implementation
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Empty implementation
            }
        })
         // Shares deeplinkData as plain text; this button becomes visible only after a non-IRR
         // code is generated.
         findViewById<Button>(ViewIds.btnShareLink).setOnClickListener {
             val sendIntent: Intent = Intent().apply {
                 action = Intent.ACTION_SEND
                 putExtra(Intent.EXTRA_TEXT, deeplinkData)
                 type = "text/plain"
             }
             startActivity(Intent.createChooser(sendIntent, "choose an app"))
        }
        findViewById<ImageView>(ViewIds.ivHelp).setOnClickListener {
            DialogHelper.showImageDialog(DialogHelper.qrUrl,this)
        }
    }
    private fun setup() {
        // A missing extra becomes "", which matches no spinner entry, so nothing is preselected.
        assetCode = intent?.extras?.getString(assetCodeKey) ?: ""
        val assets = AssetRegistry.getInstance().qrBalances
        stringAssets.clear()
        stringIssuer.clear()
        // The native asset is listed as "PMN" with an empty issuer. IRR assets appear only when
        // IRR is enabled for the current account, and every other asset always appears.
        assets.forEachIndexed { _, qrItem ->
            if (qrItem.assetType != "native"){
                val assetCode = qrItem.assetCode.get()
                if(assetCode.startsWith("IRR")){
                    if(WalletApplication.accountStore().isIrrEnabled(AppUtils.ca()))
                    {
                        stringAssets.add(qrItem.assetCode.get())
                        stringIssuer.add(qrItem.assetIssuer.get())
                    }
                }else{
                    stringAssets.add(qrItem.assetCode.get())
                    stringIssuer.add(qrItem.assetIssuer.get())
                }

            }else{
                stringAssets.add("PMN")
                stringIssuer.add("")
            }

        }
        // The adapter shows stringAssets itself, so spinner positions line up with both parallel
        // lists.
        val spinnerAdapter = ArrayAdapter(this, android.R.layout.simple_spinner_item, stringAssets)
        spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        findViewById<Spinner>(ViewIds.spinnerAsset).adapter = spinnerAdapter
        findViewById<Spinner>(ViewIds.spinnerAsset)?.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            // Besides updating the current token and issuer, each selection clears the amount and
            // hides every output view, so a visible QR always belongs to the asset shown in the
            // spinner.
            override fun onItemSelected(
                parent: AdapterView<*>?,
                view: View?,
                position: Int,
                id: Long
            ) {
                 val tokens = stringAssets
                 val issuers = stringIssuer
                 currentToken = tokens[position]
                 currentIssuer = issuers[position]
                findViewById<Button>(ViewIds.btnShareQr).visibility = View.GONE
                findViewById<ImageView>(ViewIds.iv_QrCode).visibility = View.GONE
                findViewById<LinearLayout>(ViewIds.qRBox).visibility = View.GONE
                findViewById<Button>(ViewIds.btnShareLink).visibility = View.GONE
                findViewById<MyEditText>(ViewIds.etAmount).setText("")
                // Assets with zero decimals accept whole numbers only. Otherwise decimal input is
                // allowed and DecimalDigitsInputFilter gets the asset's decimal count.
                if(AssetRegistry.getInstance().getAssetDecimal(currentToken) == 0){
                    findViewById<MyEditText>(ViewIds.etAmount).inputType = InputType.TYPE_CLASS_NUMBER
               }else{
                    findViewById<MyEditText>(ViewIds.etAmount).inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL
                    findViewById<MyEditText>(ViewIds.etAmount).filters = arrayOf<InputFilter>(DecimalDigitsInputFilter(90,AssetRegistry.getInstance().getAssetDecimal(currentToken))) }
            }

            override fun onNothingSelected(arg0: AdapterView<*>?) {
            }
        }
        // Each match calls setSelection, so if the code occurs more than once, the last matching
        // index wins.
        stringAssets.forEachIndexed { index, s ->
            if(s == assetCode){
                findViewById<Spinner>(ViewIds.spinnerAsset).setSelection(index)
            }
        }
        // Listeners are attached only after the spinner and its lists are ready.
        listeners()
    }
    /**
     * Encodes the memo's UTF-8 bytes as Base64 text; for example, standard Base64 turns "hi" into
     * "aGk=". The result goes into the x= field of the IRR payload.
     */
    private fun tlv(memo: String) : String{
        val dataAccount = memo.toByteArray(Charsets.UTF_8)
        val encodedBytes = Base64Utils.encodeBase64(dataAccount)
        return String(encodedBytes,Charsets.UTF_8)
    }


    /**
     * Applies the same UTF-8 to Base64 transformation, used for the memo-value field of the JSON
     * payload.
     */
    private fun codeData(memo: String) : String{
        val dataAccount = memo.toByteArray(Charsets.UTF_8)
        val encodedBytes = Base64Utils.encodeBase64(dataAccount)
        return String(encodedBytes,Charsets.UTF_8)
    }
    /**
     * Renders data with the app logo through QrCodeHelper. When the result has no bitmap, it falls
     * back to a plain QR built by helper. The visibility changes and the deeplink are applied
     * right after generateQr is called, not inside its callback.
     */
    private fun generateQRCode(data: String, imageView: ImageView, size: Int,finann: Boolean) {
        val logo = BitmapFactory.decodeResource(resources, R.mipmap.ic_app_logo)
        QrCodeHelper().generateQr(data,size,logo,this, imageView) { qrResult ->
            when {
                qrResult.bitmap != null -> {
                    // Bitmap generated
                    imageView.setImageBitmap(qrResult.bitmap)
                }
                // GIF output and any other result without a bitmap are handled the same way: a
                // plain QR without the logo.
                qrResult.type == RenderResult.OutputType.GIF -> {
                    helper(data, size, imageView)
                    // GIF generated
                }
                else -> {
                    helper(data, size, imageView)
                    // Something went wrong
                }
        }
        }
        imageView.visibility = View.VISIBLE
        findViewById<LinearLayout>(ViewIds.qRBox).visibility = View.VISIBLE
        findViewById<Button>(ViewIds.btnShareQr).visibility = View.VISIBLE
        // For IRR tokens only the image can be shared, so the link button stays hidden.
        if(!currentToken.startsWith("IRR"))
            findViewById<Button>(ViewIds.btnShareLink).visibility = View.VISIBLE
        // With finann true, data is a plain string (the rapsa payload) stored as a JSON string
        // value. Otherwise data is parsed back into a JSON object and nested. Either way the
        // wrapper JSON is Base64-encoded and appended to the deeplink base.
        if(finann){
            val jsonObjEnc = JsonRequestBody()
            jsonObjEnc.put("type", "payment")
            jsonObjEnc.put("value", data)
            val dataAccountEn = (jsonObjEnc.toString()).toByteArray(Charsets.UTF_8)
            val encodedBytesEn = Base64Utils.encodeBase64(dataAccountEn)
            deeplinkData =  "https://deeplink.payments.example/${String(encodedBytesEn,Charsets.UTF_8)}"
            AppUtils.hideKeyboard(this)
        }
        else{
            val jsonObjEnc = JsonRequestBody()
            jsonObjEnc.put("type", "payment")
            jsonObjEnc.put("value", JsonRequestBody(data))
            val dataAccountEn = (jsonObjEnc.toString()).toByteArray(Charsets.UTF_8)
            val encodedBytesEn = Base64Utils.encodeBase64(dataAccountEn)
            deeplinkData =  "https://deeplink.payments.example/${String(encodedBytesEn,Charsets.UTF_8)}"
            AppUtils.hideKeyboard(this)
        }
    }
    /**
     * Draws a plain size by size QR code with no logo, used whenever the styled renderer gives no
     * bitmap.
     */
    fun helper(data: String, size: Int,iv: ImageView) {
        iv.setImageBitmap(BarcodeEncoder().encodeBitmap(data, BarcodeFormat.QR_CODE, size, size))
    }
    /**
     * Draws the view at its current width and height into a new ARGB_8888 bitmap. The view must
     * already be laid out, because Bitmap.createBitmap throws for a zero width or height.
     */
    fun getBitmapFromView(view: View): Bitmap {
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        // Lays the view out again at its existing bounds before it is drawn onto the canvas.
        view.layout(view.left, view.top, view.right, view.bottom)
        view.draw(canvas)
        return bitmap
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_qr_code_generator)
        // The light status bar flag exists only from API 23, hence the version check.
        if (Build.VERSION.SDK_INT >= 23) {
            window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        }
        setSupportActionBar(findViewById(ViewIds.toolbar))
        // The !! relies on the toolbar having just been installed as the support action bar.
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        setup()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            // The toolbar's up arrow simply closes this screen.
            android.R.id.home -> {
                this@QrCodeGeneratorActivity.finish()
                true
            }
            else -> false
        }
    }
    /**
     * Runs three requests in sequence (account info, IRR info for the asset, then the terminal
     * token), each started only after the previous one succeeds. Any failure hides the progress
     * bar and toasts that step's message.
     */
    fun getSequenceNumberForRapsQr(amount: String,memo: String,assetCode: String) {
        findViewById<ProgressBar>(ViewIds.progressBar).visibility= View.VISIBLE
        WalletApiClient.getInstance(this).getAccountInfo(AppUtils.ca(), object :
            AccountCallback {
            override fun onResult(resultAccount: AccountResponse?, tr: Boolean, msg: String?, responseCode: Int) {
                if (tr) {
                    // The account's sequence number is kept so it can go into the s= field of the
                    // payload.
                    sequenceNumber = resultAccount?.sequenceNumber
                    val activity = this@QrCodeGeneratorActivity
                    WalletApiClient.getInstance(context)
                        .getIrrInfo(assetCode) { r, d, m ->
                            if (r) {
                                WalletApiClient.getInstance(activity)
                                    .getRapsaTerminal(AppUtils.ca(),
                                        object : RapsaCallback {
                                            override fun onResult(success: Boolean, token: String?, error: String?) {
                                                if (success) {
                                                    // Views must be touched on the main thread, so each
                                                    // outcome is posted through runOnUiThread.
                                                    activity.runOnUiThread {
                                                        if (context != null) {
                                                            this@QrCodeGeneratorActivity.findViewById<ProgressBar>(ViewIds.progressBar).visibility = View.GONE
                                                            val asset =
                                                                AssetRegistry.getInstance().supportedAssets[currentToken]
                                                            val irrRate =
                                                                asset?.irr
                                                            // Multiplies the amount by the asset's irr rate read
                                                            // as a Long. For example, "2.5" with a rate of 40000
                                                            // gives 100000.0; stripTrailingZeros yields 1E+5,
                                                            // and toPlainString prints it as "100000".
                                                            val irrAmount =
                                                                BigDecimal.valueOf(amount.toDouble() * irrRate!!.toLong()).stripTrailingZeros().toPlainString()
                                                            val timestamp =
                                                                System.currentTimeMillis()
                                                            this@QrCodeGeneratorActivity.b_id =
                                                                d.financial_institute_id ?: ""
                                                            this@QrCodeGeneratorActivity.i_id =
                                                                d.rahbari_id ?: ""
                                                            // Packs the terminal token, the converted amount,
                                                            // the fixed c value, i_id, the current time in
                                                            // milliseconds, the sequence number, the Base64 memo
                                                            // and b_id into one query string.
                                                            val payLoad =
                                                                "rapsa://pay?t=$token&a=$irrAmount&c=364&i=${i_id}&d=$timestamp&s=${sequenceNumber}&x=$memo&B=$b_id"
                                                            val qrImageView =
                                                                findViewById<ImageView>(
                                                                    ViewIds.iv_QrCode
                                                                )
                                                            // true makes generateQRCode wrap this payload as a
                                                            // string inside the deeplink JSON.
                                                            generateQRCode(payLoad, qrImageView, 800, true)
                                                        }
                                                    }
                                                } else {
                                                    activity.runOnUiThread {
                                                        if (context != null) {
                                                            this@QrCodeGeneratorActivity.findViewById<ProgressBar>(ViewIds.progressBar).visibility = View.GONE
                                                            ToastUtils.showToast(activity, error)
                                                        }
                                                    }
                                                }
                                            }
                                        })
                            } else {
                                activity.runOnUiThread {
                                    if (context != null) {
                                        this@QrCodeGeneratorActivity.findViewById<ProgressBar>(ViewIds.progressBar).visibility = View.GONE
                                        ToastUtils.showToast(activity, m)
                                    }
                                }
                            }
                        }
                } else {
                    // An account lookup failure ends the chain here, before the IRR info and
                    // terminal requests are sent.
                    val activity = this@QrCodeGeneratorActivity
                    activity.runOnUiThread {
                        if (context != null) {
                            this@QrCodeGeneratorActivity.findViewById<ProgressBar>(ViewIds.progressBar).visibility = View.GONE
                            ToastUtils.showToast(activity, msg)
                        }
                    }
                }
            }
        })
    }
}
