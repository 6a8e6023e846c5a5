/*
 * Builds a payment QR screen: onCreateView inflates the layout and calls setup, which fills an
 * asset spinner, configures the amount field for the chosen asset and then wires the button
 * listeners. Generate turns the typed amount into a payment URI, renders it through QrCodeHelper
 * with the app logo, and falls back to a plain ZXing code through QrResultCallback. It also stores
 * a deep link for the share-link button. Editing the amount or picking another asset hides the old
 * code and its share buttons. Every view lookup goes through fragmentView, so it must be inflated
 * before setup runs.
 */
package io.calrerex.messenger.fragments.qrFragments

import com.google.zxing.qrcode.QRCodeWriter
import com.google.zxing.BarcodeFormat
import com.journeyapps.barcodescanner.BarcodeEncoder
import org.json.JSONObject
import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.InputType
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.View.GONE
import android.view.View.VISIBLE
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Spinner
import androidx.core.content.FileProvider
import androidx.fragment.app.Fragment
import io.calrerex.messenger.R
import io.calrerex.messenger.helpers.AppUtils
import io.calrerex.messenger.helpers.AssetRegistry
import io.calrerex.messenger.helpers.DecimalDigitsInputFilter
import io.calrerex.messenger.helpers.QrCodeHelper
import io.calrerex.messenger.views.MyEditText
import io.calrerex.messenger.views.ToastUtils
import app.resources4.ViewIds
import java.io.File

class RapsaQrFragment : Fragment() {

    /**
     * Assigned in onCreateView before setup; any access before that throws because the property is
     * lateinit.
     */
    private lateinit var fragmentView: View
    /**
     * Parallel to stringIssuer: the same index in both lists describes one balance, and the
     * spinner position indexes both.
     */
    var stringAssets: ArrayList<String> = arrayListOf()
    var stringIssuer: ArrayList<String> = arrayListOf()
    var currentToken = ""
    var currentIssuer = ""
    /**
     * Filled only by generateQRCode and sent as-is by the share-link button; it stays empty until
     * a code has been generated.
     */
    var deeplinkData = ""

    companion object {
        /**
         * A companion field, so one value is shared by every instance; the latest newInstance call
         * wins, and setup reads it to preselect the spinner.
         */
        private var assetCode: String? = null
        fun newInstance(assetCode: String): RapsaQrFragment {
            this.assetCode = assetCode
            return RapsaQrFragment()
        }
    }

    private fun codeData(data: String): String {
        return encoding.Base64Utils.encodeBase64(
            data.toByteArray(),
        ).toString(charset = Charsets.UTF_8)
    }

    /**
     * Visibility and the deep link are set right after handing the render off, without waiting for
     * the callback's outcome.
     */
    private fun generateQRCode(data: String, imageView: ImageView, size: Int) {
        val logoImg  = BitmapFactory.decodeResource(resources, R.mipmap.ic_app_logo)

        QrCodeHelper().generateQr(
            data, size, logoImg, context!!, imageView,
            callback = QrResultCallback(imageView, this, data, size)
        )
        imageView.visibility = VISIBLE
        fragmentView.findViewById<LinearLayout>(ViewIds.qRBox).visibility = VISIBLE
        fragmentView.findViewById<Button>(ViewIds.btnShareImage).visibility = VISIBLE
        fragmentView.findViewById<Button>(ViewIds.btnShareLink).visibility = VISIBLE

        // The deep link is a fixed prefix followed by Base64 of {"type":"payment","value":data},
        // so the whole payment URI travels inside it.
        val jsonRequestBody = JSONObject().apply {
            put("type", "payment");put("value",data)
        }
        deeplinkData =
            "https://deeplink.example/${String(encoding.Base64Utils.encodeBase64(jsonRequestBody.toString().toByteArray()), Charsets.UTF_8)}"
        AppUtils.hideKeyboard(activity)
    }

    private fun listeners() {
        fragmentView.findViewById<Button>(ViewIds.btnGenerate).setOnClickListener {
            val amount = fragmentView.findViewById<MyEditText>(ViewIds.etAmount).text.toString()
            // Only emptiness is checked, so input such as "0" still produces a code.
            if (amount.isNotEmpty()) {
                // Only the amount varies in this URI; the other query values are fixed text and do
                // not depend on the selected asset.
                val text =
                "rapsa://pay?t=343434&a=${amount}&c=364&i=2223"
                generateQRCode(
                    text,
                    view!!.findViewById(ViewIds.iv_QrCode), 800
                )
            } else {
                ToastUtils.show(context!!, getString(R.string.enter_amount))
            }
        }

        fragmentView.findViewById<Button>(ViewIds.btnShareImage).setOnClickListener {
            // The whole qRBox layout is captured, not only the QR image view, so the shared
            // picture holds everything drawn inside that box.
            val bitmap =
                getBitmapFromView(
                    view!!.findViewById(
                        ViewIds.qRBox
                    )
                )
            val saveBitmap = AppUtils.saveBitmap(context, bitmap)
            if (saveBitmap) {
                // Sharing reads cacheDir/images/image.png, so this path must match where
                // AppUtils.saveBitmap writes the bitmap.
                val imagePath = File(context?.cacheDir, "images")
                val newFile = File(imagePath, "image.png")
                // The authority string must match a FileProvider declared in the app manifest, or
                // getUriForFile throws.
                val contentUri = FileProvider.getUriForFile(
                    context!!,
                    "io.calrerex.messenger.fileprovider",
                    newFile
                )

                if (contentUri != null) {
                    val shareIntent = Intent()
                    shareIntent.action = Intent.ACTION_SEND
                    shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                    // temp permission for receiving app to read this file

                    shareIntent.setDataAndType(contentUri, context?.contentResolver?.getType(contentUri))
                    shareIntent.putExtra(Intent.EXTRA_STREAM, contentUri)
                    startActivity(Intent.createChooser(shareIntent, "Choose an app"))
                }
            }
        }

        // Tapping the background dismisses the soft keyboard.
        fragmentView.findViewById<LinearLayout>(ViewIds.rootLayout).setOnClickListener {
            AppUtils.hideKeyboard(activity)
        }

        fragmentView.findViewById<MyEditText>(ViewIds.etAmount).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(p0: Editable?) {
                // Typing hides the old QR and its share buttons, so an image or link for a previous
                // amount is not shared.
                fragmentView.findViewById<Button>(ViewIds.btnShareImage).visibility = GONE
                fragmentView.findViewById<Button>(ViewIds.btnShareLink).visibility = GONE
                fragmentView.findViewById<ImageView>(ViewIds.iv_QrCode).visibility = GONE
            }
        })
        // Shares the stored deep link as plain text.
        fragmentView.findViewById<Button>(ViewIds.btnShareLink).setOnClickListener {

            val shareIntent = Intent(Intent.ACTION_SEND)
            shareIntent.type = "text/plain"
            shareIntent.putExtra(Intent.EXTRA_TEXT, deeplinkData)

            startActivity(Intent.createChooser(shareIntent, "choose an app"))
        }
    }

    @SuppressLint("SetTextI18n")
    private fun setup() {
        // Keeps only balances whose assetType is not "native" and whose asset code contains the
        // substring "IRR", adding code and issuer at the same index.
        val mainBalances = AssetRegistry.getInstance().sendBalances
        stringAssets.clear()
        stringIssuer.clear()
        for (balance in mainBalances) {
            if (balance.assetType != "native") {
                if (balance.assetCode.get().contains("IRR")){
                    stringAssets.add(balance.assetCode.get())
                    stringIssuer.add(balance.assetIssuer.get())
                }
            }
        }
        // activity!! throws if the fragment is detached; setup is called from onCreateView.
        val adapter =
            ArrayAdapter(activity!!, android.R.layout.simple_spinner_item, stringAssets)
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)

        fragmentView.findViewById<Spinner>(ViewIds.spinnerAssets)!!.adapter = adapter
        // Spinner click listener
        fragmentView.findViewById<Spinner>(ViewIds.spinnerAssets)?.onItemSelectedListener = object :
            AdapterView.OnItemSelectedListener {
            // A new asset clears the amount and hides the code, the QR box and both share buttons,
            // so no code made for the previous asset stays visible.
            override fun onItemSelected(p0: AdapterView<*>?, p1: View?, pos: Int, p3: Long) {
                currentToken = stringAssets[pos]
                currentIssuer = stringIssuer[pos]

                fragmentView.findViewById<Button>(ViewIds.btnShareImage).visibility = GONE
                fragmentView.findViewById<ImageView>(ViewIds.iv_QrCode).visibility = GONE
                fragmentView.findViewById<LinearLayout>(ViewIds.qRBox).visibility = GONE
                fragmentView.findViewById<Button>(ViewIds.btnShareLink).visibility = GONE


                fragmentView.findViewById<MyEditText>(ViewIds.etAmount).setText("")
                // An asset with 0 decimals gets an integer-only keyboard; otherwise decimals are
                // allowed and DecimalDigitsInputFilter receives the asset's decimal count, e.g. 2
                // for an asset with two decimals.
                if (AssetRegistry.getInstance().getAssetDecimal(currentToken) == 0) {
                    fragmentView.findViewById<MyEditText>(ViewIds.etAmount).inputType = InputType.TYPE_CLASS_NUMBER
                } else {
                    fragmentView.findViewById<MyEditText>(ViewIds.etAmount).inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL
                    fragmentView.findViewById<MyEditText>(ViewIds.etAmount).filters = arrayOf<InputFilter>(DecimalDigitsInputFilter(90, AssetRegistry.getInstance().getAssetDecimal(currentToken)))
                }
            }

            override fun onNothingSelected(p0: AdapterView<*>?) {}
        }
        // setSelection runs for every matching entry, so with duplicates the last match wins; with
        // no match the spinner keeps its default position.
        stringAssets.forEachIndexed { index, s ->
            if (s == assetCode) {
                fragmentView.findViewById<Spinner>(ViewIds.spinnerAssets).setSelection(index)
            }
        }

        // Listeners are attached only after the spinner is configured.
        listeners()
    }


    /**
     * Bitmap.createBitmap throws when width or height is 0, so the view must already be laid out;
     * the image-share button only appears after generate has shown qRBox.
     */
    fun getBitmapFromView(view: View): Bitmap {
        //Define a bitmap with the same size as the view
        val returnedBitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        //Bind a canvas to it
        val canvas = Canvas(returnedBitmap)
        // draw the view on the canvas
        view.layout(view.left, view.top, view.right, view.bottom)
        view.draw(canvas)
        //return the bitmap
        return returnedBitmap
    }

    /**
     * Fallback renderer: encodes data as a size-by-size ZXing QR matrix without a logo and shows
     * it; a WriterException from encode propagates to the caller.
     */
    @SuppressLint("CheckResult")
    fun helper(data: String, size: Int, iv: ImageView) {
        val qrWriter = QRCodeWriter()
        val bitMatrix = qrWriter.encode(data, BarcodeFormat.QR_CODE, size, size)
        val bitmap = BarcodeEncoder().createBitmap(bitMatrix)
        iv.setImageBitmap(bitmap)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflation must come before setup, since setup and the listeners read fragmentView.
        fragmentView = inflater.inflate(R.layout.generate__rapsa_qr_fragment, container, false)
        setup()
        return fragmentView
    }

}
