// Stand-in for AwesomeQRCode's RenderResult (com.github.sumimakito.awesomeqr), which no registry here serves:
// the rendered bitmap and the kind of output.
package com.github.sumimakito.awesomeqr

import android.graphics.Bitmap

class RenderResult(val bitmap: Bitmap?, val type: OutputType) {
    enum class OutputType { Still, GIF }
}
