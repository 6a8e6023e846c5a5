package io.calrerex.messenger.helpers

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Rect
import android.widget.ImageView
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel
import d3.a_2
import io.calrerex.messenger.R

class QrCodeHelper {
    fun generateQr(data: String, mySize: Int, myLogo: Bitmap, context: Context, iv: ImageView, callback: ((com.github.sumimakito.awesomeqr.c_2) -> Unit)?){
        val qrOptions = a_2().apply {
            h(-1)
            g(-16777216)
            f(-1)
            e(false)

        }

        val logo = e3.a_2().apply {
            f(myLogo)
            g(10)
            h(10)
            i(0.3f)

        }

        val colorsBg: c3.a_2 = c3.d_2().apply {
            f(BitmapFactory.decodeResource(context.resources, R.color.red))
            g(Rect(0, 0, 200, 200))
            e(0.7f)
        }
        val mBuilder = b3.a_2().apply {
            n(data)
            s(mySize)
            k(20)
            o(ErrorCorrectionLevel.M)
            q(0.8f)
            r(true)
            l(true)
            m(qrOptions)
            p(logo)
        }

        com.github.sumimakito.awesomeqr.a_2.h(mBuilder,
            callback,
            { exception: Exception ->
                exception.printStackTrace()
            }
        )
    }
}
