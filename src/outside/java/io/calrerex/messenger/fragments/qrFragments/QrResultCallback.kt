package io.calrerex.messenger.fragments.qrFragments

import android.widget.ImageView
import com.github.sumimakito.awesomeqr.c_2

internal class QrResultCallback(private val imageView: ImageView, private val fragment: RapsaQrFragment, private val data: String, private val size: Int) :
    Function1<c_2, Unit> {
    /**
     * Uses the generated bitmap when present. Otherwise it always falls back to helper with the
     * same data and size, GIF or not.
     */
    override fun invoke(result: c_2): Unit {
        if (result.a() != null) {
            imageView.setImageBitmap(result.a())
        } else if (result.b() == c_2.a_2.GIF) {
            fragment.helper(data,size,imageView)
        } else {
            fragment.helper(data,size,imageView)
        }
    }
}
