package io.calrerex.messenger.helpers

/**
 * Word counts a recovery phrase may have (BIP39: 12 to 24 words in steps of three).
 */
object WordCount {
    private val counts = intArrayOf(12, 15, 18, 21, 24)

    fun isValid(count: Int): Boolean = counts.contains(count)
}
