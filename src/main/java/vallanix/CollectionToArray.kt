/*
 * Copies a collection into an array and copes with iterators that yield more or fewer elements
 * than size reports. The second overload fills the caller's array when it is large enough;
 * otherwise it allocates a new one. Both trim when iteration ends early and grow by about half
 * when it runs long.
 */
package vallanix

private val EMPTY: Array<Any?> = arrayOfNulls(0)

fun collectionToArray(collection: Collection<*>): Array<Any?> {
    val size = collection.size
    // An empty collection returns the shared zero-length array.
    if (size == 0) {
        return EMPTY
    }
    val iter = collection.iterator()
    if (!iter.hasNext()) {
        return EMPTY
    }
    var result = arrayOfNulls<Any>(size)
    var resultIndex = 0
    while (true) {
        result[resultIndex++] = iter.next()
        if (resultIndex < result.size) {
            if (iter.hasNext()) {
                continue
            } else {
                // The iterator ran dry before reaching size, so the result is trimmed to the
                // elements actually read.
                return result.copyOf(resultIndex)
            }
        } else {
            if (!iter.hasNext()) {
                return result
            } else {
                // Grows by about 1.5x: after 10 reads, (31)>>>1 gives 15 slots. If that is not
                // larger, it caps at Int.MAX_VALUE - 2, and it throws once that cap is reached.
                val newSize: Int = (resultIndex * 3 + 1).ushr(1)
                val computedSize =
                    if (newSize > resultIndex)
                        newSize
                    else if (resultIndex < Int.MAX_VALUE - 2) // MAX_ARRAY_SIZE
                        Int.MAX_VALUE - 2
                    else
                        throw OutOfMemoryError()
                result = result.copyOf(computedSize)
            }
        }
    }
}

fun <T> collectionToArray(collection: Collection<*>, array: Array<T?>): Array<T?> {
    var result = array
    val size = collection.size
    if (size == 0) {
        if (result.isNotEmpty())
            // With zero elements, a null in the first slot marks the end in the caller's array.
            result[0] = null
        return result
    }
    val iter = collection.iterator()
    if (!iter.hasNext()) {
        if (result.isNotEmpty())
            result[0] = null
        return result
    }
    var r = if (size <= result.size)
        result
    else java.lang.reflect.Array.newInstance(result.javaClass.componentType, size) as Array<T?>
    var resultIndex = 0
    while (true) {
        r[resultIndex++] = iter.next() as? T?
        if (resultIndex < r.size) {
            if (iter.hasNext()) {
                continue
            } else {
                if (r === result) {
                    // The caller's array was only partly filled, so a null after the last element
                    // marks the end.
                    result[resultIndex] = null
                    return result
                } else {
                    // A newly allocated array is trimmed to its length instead.
                    result = r.copyOf(resultIndex)
                    return result
                }
            }
        } else {
            if (!iter.hasNext()) {
                return r
            } else {
                val newSize = (resultIndex * 3 + 1).ushr(1)
                val computedSize =
                    if (newSize > resultIndex)
                        newSize
                    else if (resultIndex < Int.MAX_VALUE - 2) // MAX_ARRAY_SIZE
                        Int.MAX_VALUE - 2
                    else
                        throw OutOfMemoryError()
                r = r.copyOf(computedSize)
            }
        }
    }
}
