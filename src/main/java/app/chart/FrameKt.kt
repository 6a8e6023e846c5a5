/*
 * Geometry helpers on Frame: hit testing, a vertical two-color gradient, and shrinking by
 * paddings.
 */
package app.chart

import android.graphics.LinearGradient
import android.graphics.Shader

internal fun Frame.contains(x: Float, y: Float): Boolean {
    // An empty or inverted frame contains no point, and the right and bottom edges are exclusive.
    return left < right && top < bottom && x >= left && x < right && y >= top && y < bottom
}

internal fun Frame.toLinearGradient(gradientColors: IntArray): LinearGradient {
    // The gradient runs from top to bottom at a fixed x and needs at least two colors.
    return LinearGradient(
        left,
        top,
        left,
        bottom,
        gradientColors.get(0),
        gradientColors.get(1),
        Shader.TileMode.MIRROR
    )
}

internal fun Frame.withPaddings(paddings: Paddings): Frame {
    return Frame(
        left + paddings.left,
        top + paddings.top,
        right - paddings.right,
        bottom - paddings.bottom
    )
}
