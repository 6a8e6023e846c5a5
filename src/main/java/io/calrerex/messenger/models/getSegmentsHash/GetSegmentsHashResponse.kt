/*
 * Gives a named list type for the segment-hash response items. Each override only calls the
 * matching ArrayList method, so it behaves like a plain ArrayList.
 */
package io.calrerex.messenger.models.getSegmentsHash

/**
 * contains, indexOf and remove compare elements with the data class's structural equals.
 */
class GetSegmentsHashResponse : ArrayList<SegmentsHashResponseItem>() {
    override fun remove(element: SegmentsHashResponseItem): Boolean {
        return super.remove(element)
    }

    override fun contains(element: SegmentsHashResponseItem): Boolean {
        return super.contains(element)
    }

    override val size: Int
        get() = super.size

    override fun indexOf(element: SegmentsHashResponseItem): Int {
        return super.indexOf(element)
    }

    override fun lastIndexOf(element: SegmentsHashResponseItem): Int {
        return super.lastIndexOf(element)
    }
}
