// Stand-in for AwesomeQRCode's background options (com.github.sumimakito.awesomeqr), which no registry here
// serves: a background image, the part of it to use and its opacity. The code builds one but hands it to no
// RenderOption, so the renderer has no use for it.
package com.github.sumimakito.awesomeqr.option.background

import android.graphics.Bitmap
import android.graphics.Rect

abstract class Background {
    var bitmap: Bitmap? = null
    var clippingRect: Rect? = null
    var alpha: Float = 0.6f
}

class BlendBackground : Background()
