/*
 * Holds one labelled value with screen coordinates that stay mutable for later placement.
 */
package app.chart

internal data class DataPoint(
    val label: String,
    val value: Float,
    var screenPositionX: Float,
    var screenPositionY: Float
)
