/*
 * Value interval whose range is fixed at construction; for example, Scale(2f, 10f) has range 8f.
 */
package app.chart

internal data class Scale(val min: Float, val max: Float) {
    val range = max - min
}
