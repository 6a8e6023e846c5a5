package scanner

import android.app.Activity
import android.content.Intent
import androidx.fragment.app.Fragment
import com.google.zxing.integration.android.IntentIntegrator

/**
 * The screens' QR scanner over zxing-android-embedded's IntentIntegrator: the scan screen opens from an
 * activity or a fragment, and its answer comes back through onActivityResult, where parseResult (or
 * parseActivityResult) reads it. The screens call the same setters under several names.
 */
class QrScanner private constructor(private val integrator: IntentIntegrator) {

    constructor(activity: Activity) : this(IntentIntegrator(activity))

    fun setBeepEnabled(enabled: Boolean): QrScanner {
        integrator.setBeepEnabled(enabled)
        return this
    }

    fun setBeep(enabled: Boolean): QrScanner = setBeepEnabled(enabled)

    /** Format names as zxing gives them, such as "QR_CODE". */
    fun setDesiredBarcodeFormats(vararg formats: String): QrScanner {
        integrator.setDesiredBarcodeFormats(*formats)
        return this
    }

    fun setDesiredFormat(format: String): QrScanner = setDesiredBarcodeFormats(format)

    fun setFormat(format: String): QrScanner = setDesiredBarcodeFormats(format)

    fun initiateScan() {
        integrator.initiateScan()
    }

    fun start() = initiateScan()

    fun startScan() = initiateScan()

    companion object {

        /** A scanner whose answer goes to the fragment's onActivityResult. */
        @JvmStatic
        fun from(fragment: Fragment): QrScanner = QrScanner(IntentIntegrator.forSupportFragment(fragment))

        /**
         * The scan's answer, or null when the result is not the scanner's (another request code). Its
         * contents are null when the scan was cancelled.
         */
        @JvmStatic
        fun parseActivityResult(requestCode: Int, resultCode: Int, data: Intent?): QrScanResult? =
            IntentIntegrator.parseActivityResult(requestCode, resultCode, data)?.let { QrScanResult(it.contents) }

        @JvmStatic
        fun parseResult(requestCode: Int, resultCode: Int, data: Intent?): QrScanResult? =
            parseActivityResult(requestCode, resultCode, data)
    }
}
