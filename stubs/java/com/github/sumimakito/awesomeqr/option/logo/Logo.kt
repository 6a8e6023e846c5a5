// Stand-in for AwesomeQRCode's logo option (com.github.sumimakito.awesomeqr), which no registry here serves:
// the bitmap drawn in the middle of the code, its share of the code's side, and the rounded frame around it.
package com.github.sumimakito.awesomeqr.option.logo

import android.graphics.Bitmap

class Logo {
    var bitmap: Bitmap? = null
    var borderRadius: Int = 8
    var borderWidth: Int = 10
    var scale: Float = 0.2f
}
