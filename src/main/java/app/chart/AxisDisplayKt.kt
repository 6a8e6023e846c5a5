/*
 * Derives per-axis flags: XY enables both axes, NONE neither, X and Y one each.
 */
package app.chart

val AxisDisplay.shouldDisplayAxisX get() = this == AxisDisplay.XY || this == AxisDisplay.X

val AxisDisplay.shouldDisplayAxisY get() = this == AxisDisplay.XY || this == AxisDisplay.Y
