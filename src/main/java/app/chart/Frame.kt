/*
 * Immutable rectangle given by its left, top, right and bottom edges.
 */
package app.chart

internal data class Frame(val left: Float, val top: Float, val right: Float, val bottom: Float)
