/*
 * Builds a payment-request screen. The user picks an asset from a spinner filled from the
 * registry's send balances, enters an amount and a memo, and generating turns a JSON request into
 * a QR image and a deeplink string. onCreateView inflates the layout and calls setup, which fills
 * the parallel asset and issuer lists, wires the spinner and then calls listeners to attach the
 * button and text handlers. Two share paths exist: the rendered QR box is saved as a cached PNG
 * and shared through FileProvider, or the deeplink text is shared. Editing the amount or changing
 * the asset hides the QR and share buttons until the code is generated again.
 */
package io.calrerex.messenger.fragments.qrFragments

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.net.Uri
import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.InputType
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Spinner

import androidx.core.content.FileProvider
import androidx.fragment.app.Fragment

import encoding.Base64Utils.encodeBase64

import json.JsonRequestBody

import io.calrerex.messenger.R
import io.calrerex.messenger.WalletApplication
import io.calrerex.messenger.helpers.AppUtils
import io.calrerex.messenger.helpers.AssetRegistry
import io.calrerex.messenger.helpers.DecimalDigitsInputFilter
import io.calrerex.messenger.helpers.QrCodeHelper
import io.calrerex.messenger.views.MyEditText
import io.calrerex.messenger.views.ToastUtils

import app.resources4.ViewIds

import com.github.sumimakito.awesomeqr.RenderResult

import java.io.File

import com.google.zxing.BarcodeFormat

import com.journeyapps.barcodescanner.BarcodeEncoder

class QrFRagment : Fragment() {
    private lateinit var fragmentView: View
    /**
     * stringAssets and stringIssuer are parallel lists, so one index refers to the same balance in
     * both, and a spinner position indexes both.
     */
    var stringAssets: ArrayList<String> = arrayListOf()
    var stringIssuer: ArrayList<String> = arrayListOf()
    /**
     * currentToken and currentIssuer are set only by a spinner selection and stay empty strings
     * until one happens.
     */
    var currentToken: String = ""
    var currentIssuer: String = ""

    companion object {
        // Asset code to preselect in the spinner
        private var assetCode: String? = null
        /**
         * The preselect code is stored in the companion object, so it is shared by every instance
         * and the latest create call wins; setup reads it when the view is built.
         */
        fun create(assetCode: String): QrFRagment {
            this.assetCode = assetCode
            return QrFRagment()
        }
    }

    /**
     * Encodes the UTF-8 bytes of data with encodeBase64 and reads the result back as a UTF-8
     * string; the memo goes through this, so any text the user types becomes an encoded value.
     */
    private fun codeData(data: String): String {
        return String(encodeBase64(data.toByteArray(charset = Charsets.UTF_8)), Charsets.UTF_8)
    }



    private fun listeners() {
        fragmentView.findViewById<Button>(ViewIds.btn_generate).setOnClickListener {
            val amount = fragmentView.findViewById<MyEditText>(ViewIds.et_amount).getText().toString()
            // An empty amount shows a toast and produces no QR; the amount text is otherwise put
            // into the JSON as typed.
            if (amount.isNotEmpty()) {
                val jsonRequest = JsonRequestBody()
                // In sub-account mode the destination is the account resolved from AppUtils.ca();
                // otherwise it is the wallet's own account id.
                jsonRequest.put("destination", if (AppUtils.isSubAccountMode()) WalletApplication.wallet.resolveAccountId(
                    AppUtils.ca()
                ) else
                    io.calrerex.messenger.WalletApplication.wallet.getAccountId())
                jsonRequest.put("amount", amount)
                jsonRequest.put("code", currentToken)
                jsonRequest.put("memo-value", codeData(
                    fragmentView.findViewById<EditText>(ViewIds.et_memo)
                        .getText().toString()
                ))
                jsonRequest.put("issuer", currentIssuer)
                val data = jsonRequest.toString()
                val qrCodeImageView = view!!.findViewById<ImageView>(ViewIds.iv_QrCode)
                // 800 is the side length, in pixels, of the square QR bitmap.
                generateQRCode(data, qrCodeImageView, 800)
            } else {

                ToastUtils.show(context!!, getString(R.string.enter_amount))
            }
        }

        fragmentView.findViewById<Button>(ViewIds.btn_share)
            .setOnClickListener{
                val context = getContext()
                val qrContainer = view!!.findViewById<LinearLayout>(ViewIds.qRBox)
                // The capture uses qRBox's current width and height, which Bitmap.createBitmap
                // requires to be above zero, so the box must already be laid out and visible from
                // a prior generate.
                val containerBitmap: Bitmap = getBitmapFromView(qrContainer)
                Intent().apply {
                    run {
                        // The path rebuilt below is cacheDir/images/image.png; the share intent
                        // starts only when the save returns true and a content URI is produced.
                        if (AppUtils.saveBitmapToCache(context, containerBitmap)) {
                            val imagePath = File(context?.cacheDir, "images")
                            val newFile = File(imagePath, "image.png")
                            // FileProvider.getUriForFile needs this authority to match a provider
                            // configured for the app and the file to lie in a path that provider
                            // exposes.
                            val contentUri: Uri? = FileProvider.getUriForFile(
                                context!!,
                                "io.calrerex.messenger.fileprovider",
                                newFile
                            )
                            if (contentUri != null) {
                                action = Intent.ACTION_SEND
                                // The read-grant flag lets the receiving app open the content URI
                                // without its own storage access.
                                flags = Intent.FLAG_GRANT_READ_URI_PERMISSION
                                setDataAndType(contentUri, context.contentResolver?.getType(contentUri))
                                putExtra(Intent.EXTRA_STREAM, contentUri)
                                // Inside apply/run, this is the Intent being built, so the chooser
                                // wraps the send intent configured above.
                                startActivity(Intent.createChooser(this, "Choose an app"))
                            }
                        }
                    }
                }
        }

        fragmentView.findViewById<LinearLayout>(ViewIds.layout_background)
            .setOnClickListener{
                AppUtils.hideKeyboard(activity)
            }


        // Any edit of the amount hides the share buttons and the QR image until the code is
        // generated again.
        fragmentView.findViewById<MyEditText>(ViewIds.et_amount).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                fragmentView.findViewById<Button>(ViewIds.btn_share).visibility = View.GONE
                fragmentView.findViewById<Button>(ViewIds.btn_share_link).visibility = View.GONE
                fragmentView.findViewById<ImageView>(ViewIds.iv_QrCode).visibility = View.GONE
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

        })

        fragmentView.findViewById<Button>(ViewIds.btn_share_link)
            .setOnClickListener {
                val shareIntent = Intent(Intent.ACTION_SEND).apply {
                    type = "text/plain"
                    // deeplinkData is empty until generateQRCode has run; the link button becomes
                    // visible only at that point.
                    putExtra(Intent.EXTRA_TEXT, deeplinkData)
                }
                startActivity(Intent.createChooser(shareIntent, "choose an app"))
            }

    }

    /**
     * Holds the last deeplink built by generateQRCode and is replaced on each generate.
     */
    var deeplinkData:String = ""

    private fun setup() {
        val sendBalances = AssetRegistry.getInstance().sendBalances
        stringAssets.clear()
        stringIssuer.clear()
        for (sendBalance in sendBalances) {

            // The native asset is shown as "PMN" with an empty issuer; other assets use the
            // balance's code and issuer, which keeps the two lists the same length.
            if (sendBalance.assetType != "native") {
                stringAssets.add(sendBalance.assetCode.get())
                stringIssuer.add(sendBalance.assetIssuer.get())
            } else {
                stringAssets.add("PMN")
                stringIssuer.add("")
            }

        }
        // The adapter is backed by stringAssets itself, so spinner positions match the list
        // indexes.
        val spinnerAdapter =
            ArrayAdapter(activity!!, android.R.layout.simple_spinner_item, stringAssets)
        spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        fragmentView.findViewById<Spinner>(ViewIds.spinner_asset)!!.adapter = spinnerAdapter
        fragmentView.findViewById<Spinner>(ViewIds.spinner_asset)
            ?.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(
                parentView: AdapterView<*>?,
                selectedItemView: View?,
                position: Int,
                id: Long
            ) {
                run {
                    currentToken = stringAssets[position]
                    currentIssuer = stringIssuer[position]
                    fragmentView.findViewById<Button>(ViewIds.btn_share).visibility = View.GONE
                    fragmentView.findViewById<ImageView>(ViewIds.iv_QrCode).visibility = View.GONE
                    fragmentView.findViewById<LinearLayout>(ViewIds.qRBox).visibility = View.GONE
                    fragmentView.findViewById<Button>(ViewIds.btn_share_link).visibility = View.GONE
                    // Clearing the amount also triggers the TextWatcher, which hides the share
                    // buttons and QR a second time.
                    fragmentView.findViewById<MyEditText>(ViewIds.et_amount).setText("")
                    // An asset with 0 decimals gets integer-only input; otherwise decimal input is
                    // allowed and a DecimalDigitsInputFilter built from 90 and the asset's decimal
                    // count is installed.
                    if (AssetRegistry.getInstance().getAssetDecimal(currentToken)==0)
                        fragmentView.findViewById<MyEditText>(ViewIds.et_amount).inputType = InputType.TYPE_CLASS_NUMBER
                    else {
                        fragmentView.findViewById<MyEditText>(ViewIds.et_amount).inputType =
                            InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL
                        fragmentView.findViewById<MyEditText>(ViewIds.et_amount).filters = arrayOf<InputFilter>(
                            DecimalDigitsInputFilter(
                                90,
                                AssetRegistry.getInstance().getAssetDecimal(currentToken)
                            )
                        )
                    }
                }
            }

            override fun onNothingSelected(parentView: AdapterView<*>?) {}
        }

        // Every entry equal to assetCode is selected in turn, so with duplicates the last match
        // wins; if none matches, the spinner keeps its default position.
        for ((index, value) in stringAssets.withIndex()) {
            if(value==assetCode){
                fragmentView.findViewById<Spinner>(ViewIds.spinner_asset).setSelection(index)
            }
        }

        // Handlers are attached only after the spinner is configured, and they look up views
        // through fragmentView.
        listeners()
    }
    /**
     * Draws the view into a new ARGB_8888 bitmap of its current size; the layout call reapplies
     * the view's existing bounds before drawing.
     */
    fun getBitmapFromView(view: View): Bitmap {
        val returnedBitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(returnedBitmap)
        view.layout(view.left, view.top, view.right, view.bottom)
        view.draw(canvas)
        return returnedBitmap
    }

    /**
     * Plain fallback renderer that writes a size-by-size QR with no logo into the ImageView using
     * BarcodeEncoder.
     */
    fun helper(data: String, size:Int, iv:ImageView)
    {
        val qrWriter = BarcodeEncoder()
        val bm: Bitmap = qrWriter.encodeBitmap(data, BarcodeFormat.QR_CODE, size, size)
        iv.setImageBitmap(bm)
    }

    /**
     * The QrCodeHelper callback shows the rendered bitmap when one exists; both other branches
     * fall back to the plain encoder. The QR, box and share buttons are made visible right away
     * without waiting for the callback. The deeplink is built from the same content, wrapped under
     * "value" with type "payment", then base64-encoded and appended to the base URL.
     */
    private fun generateQRCode(content: String, iv: ImageView, size:Int) {
        val icon = BitmapFactory.decodeResource(resources, R.mipmap.ic_app_logo)
        val helper = QrCodeHelper()
        helper.generateQr(content, size,icon,context!!,iv,{
            if (it.bitmap != null) {
                iv.setImageBitmap(it.bitmap)
            }
            else if(it.type==RenderResult.OutputType.GIF ){
                helper(content, size, iv)
            }else{
                helper(content, size, iv)
            }
        })

        iv.visibility = View.VISIBLE
        fragmentView.findViewById<LinearLayout>(ViewIds.qRBox).visibility = View.VISIBLE
        fragmentView.findViewById<Button>(ViewIds.btn_share).visibility = View.VISIBLE
        fragmentView.findViewById<Button>(ViewIds.btn_share_link).visibility = View.VISIBLE

        val requestJson = JsonRequestBody()
        requestJson.put("type", "payment")
        // The generated JSON text is passed to JsonRequestBody's constructor and stored under
        // "value", beside the "type" field.
        requestJson.put("value", JsonRequestBody(content))
        deeplinkData = "https://deeplink.example/${String(encodeBase64(requestJson.toString().toByteArray(charset = Charsets.UTF_8)), Charsets.UTF_8)}"
        AppUtils.hideKeyboard(activity)
    }


    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // fragmentView must be assigned before setup, because setup and listeners find every child
        // view through it.
        fragmentView = inflater.inflate(R.layout.generate_qr_fragment, container, false)

        setup()

        return fragmentView
    }
}
