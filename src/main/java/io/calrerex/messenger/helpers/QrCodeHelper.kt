/*
 * Renders a QR code for the given text with a logo bitmap, using the AwesomeQR renderer
 * asynchronously. generateQr builds the color, logo and render options, then hands them to
 * renderAsync. The result goes to the supplied callback, and a failure prints its stack trace.
 */
package io.calrerex.messenger.helpers

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Rect
import android.widget.ImageView
import com.github.sumimakito.awesomeqr.AwesomeQrRenderer
import com.github.sumimakito.awesomeqr.RenderResult
import com.github.sumimakito.awesomeqr.option.RenderOption
import com.github.sumimakito.awesomeqr.option.background.Background
import com.github.sumimakito.awesomeqr.option.background.BlendBackground
import com.github.sumimakito.awesomeqr.option.color.Color
import com.github.sumimakito.awesomeqr.option.logo.Logo
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel
import io.calrerex.messenger.R

class QrCodeHelper {
    fun generateQr(data: String, mySize: Int, myLogo: Bitmap, context: Context, iv: ImageView, callback: ((RenderResult) -> Unit)?){
        val qrOptions = Color().apply {
            light = -1
            dark = -16777216
            background = -1
            auto = false

        }

        val logo = Logo().apply {
            bitmap = myLogo
            borderRadius = 10
            borderWidth = 10
            // Scale 0.3 sizes the logo relative to the rendered code.
            scale = 0.3f

        }

        val colorsBg: Background = BlendBackground().apply {
            bitmap = BitmapFactory.decodeResource(context.resources, R.color.red)
            clippingRect = Rect(0, 0, 200, 200)
            alpha = 0.7f
        }
        val mBuilder = RenderOption().apply {
            content = data
            size = mySize
            borderWidth = 20
            // Medium error correction leaves room for the code to stay readable while the logo
            // covers part of it.
            ecl = ErrorCorrectionLevel.M
            patternScale = 0.8f
            roundedPatterns = true
            clearBorder = true
            color = qrOptions
            this.logo = logo
        }

        // The nullable callback is passed on as given; the result arrives asynchronously, so it is
        // not available when generateQr returns.
        AwesomeQrRenderer.renderAsync(mBuilder,
            callback,
            { exception: Exception ->
                exception.printStackTrace()
            }
        )
    }
}
