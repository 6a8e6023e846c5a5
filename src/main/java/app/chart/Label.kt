/*
 * Holds a text label and its mutable on-screen position.
 */
package app.chart

internal data class Label(val label: String, var screenPositionX: Float, var screenPositionY: Float)
