/*
 * A singleton function object whose invoke passes an index and two floats straight to applyValues.
 */
package io.calrerex.messenger.activities

internal object ThreeArgAction : (Int, Float, Float) -> Unit {
    fun applyValues(index: Int, first: Float, second: Float) {}
    override fun invoke(index: Int, first: Float, second: Float) {
        applyValues(index, first, second)
    }
}
