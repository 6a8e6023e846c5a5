/*
 * Combines two paddings side by side, keeping the larger inset on each side.
 */
package app.chart

internal fun Paddings.mergeWith(paddings: Paddings): Paddings {
    return Paddings(
        Math.max(left, paddings.left),
        Math.max(top, paddings.top),
        Math.max(right, paddings.right),
        Math.max(bottom, paddings.bottom)
    )
}
