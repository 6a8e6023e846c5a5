/*
 * Inset amounts per side, which withPaddings subtracts from a Frame.
 */
package app.chart

internal data class Paddings(val left: Float, val top: Float, val right: Float, val bottom: Float)
