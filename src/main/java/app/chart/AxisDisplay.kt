/*
 * Four axis display choices, from no axis (NONE) to both axes (XY).
 */
package app.chart

enum class AxisDisplay {
    NONE, X, Y, XY
}
