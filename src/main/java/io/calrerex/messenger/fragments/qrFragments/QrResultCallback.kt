/*
 * Shows the rendered QR bitmap in the image view when rendering produced one; otherwise it asks
 * the fragment to draw a plain QR of the same data and size into that view.
 */
package io.calrerex.messenger.fragments.qrFragments

import android.widget.ImageView
import com.github.sumimakito.awesomeqr.RenderResult

internal class QrResultCallback(private val imageView: ImageView, private val fragment: RapsaQrFragment, private val data: String, private val size: Int) :
    Function1<RenderResult, Unit> {
    override fun invoke(result: RenderResult): Unit {
        if (result.bitmap != null) {
            imageView.setImageBitmap(result.bitmap)
        } else if (result.type == RenderResult.OutputType.GIF) {
            fragment.helper(data,size,imageView)
        } else {
            fragment.helper(data,size,imageView)
        }
    }
}
