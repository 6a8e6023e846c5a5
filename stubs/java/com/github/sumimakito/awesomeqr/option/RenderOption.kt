// Stand-in for AwesomeQRCode's RenderOption (com.github.sumimakito.awesomeqr), which no registry here serves:
// what AwesomeQrRenderer draws (content, size in px, border in px, error correction, dot scale, rounded dots,
// whether the border stays in the background color, colors, logo).
package com.github.sumimakito.awesomeqr.option

import com.github.sumimakito.awesomeqr.option.color.Color
import com.github.sumimakito.awesomeqr.option.logo.Logo
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel

class RenderOption {
    var content: String? = null
    var size: Int = 800
    var borderWidth: Int = 20
    var ecl: ErrorCorrectionLevel = ErrorCorrectionLevel.H
    var patternScale: Float = 0.4f
    var roundedPatterns: Boolean = false
    var clearBorder: Boolean = true
    var color: Color = Color()
    var logo: Logo? = null
}
