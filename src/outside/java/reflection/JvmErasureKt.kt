package reflection

import vallanix.y_2
import od.b_2
import od.c_2
import od.j_2
import od.k_2
import rd.d0_2
import rd.z_2
import xd.e_2
import xd.f_2

/**
 * A b_2 is its own erasure and a k_2 erases to one of its upper bounds. Anything else throws d0_2.
 */
val c_2.jvmErasure: b_2<*>
    get() {
        if (this !is b_2<*>) {
            if (this is k_2) {
                val upperBounds = this.upperBounds
                // Prefer the first upper bound that is a class, not an interface or annotation
                var bound: j_2? = null
                for (candidate in upperBounds) {
                    val descriptor = (candidate as z_2).e().T0().q() as? e_2
                    if (descriptor != null && descriptor.q() != f_2.INTERFACE && descriptor.q() != f_2.ANNOTATION_CLASS) {
                        bound = candidate
                        break
                    }
                }
                // When no bound is a class, the first bound, if any, is used instead.
                if (bound == null) {
                    bound = upperBounds.firstOrNull()
                }
                if (bound != null) {
                    return typeErasure(bound)
                }
                // With no usable bound at all, the erasure is Any.
                return y_2.b(Any::class.java)
            }
            throw d0_2("Cannot calculate JVM erasure for type: " + this)
        }
        return this
    }

/**
 * A type erases through its classifier. A type without a classifier throws d0_2.
 */
fun typeErasure(type: j_2): b_2<*> {
    val classifier = type.b()
    if (classifier != null) {
        return classifier.jvmErasure
    }
    throw d0_2("Cannot calculate JVM erasure for type: " + type)
}
