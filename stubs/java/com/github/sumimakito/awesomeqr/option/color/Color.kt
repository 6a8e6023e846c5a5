// Stand-in for AwesomeQRCode's color option (com.github.sumimakito.awesomeqr), which no registry here serves:
// the colors of light and dark modules and of the background (ARGB ints); auto would take them from a
// background image.
package com.github.sumimakito.awesomeqr.option.color

class Color {
    var auto: Boolean = false
    var background: Int = -0x1
    var light: Int = -0x1
    var dark: Int = -0x1000000
}
