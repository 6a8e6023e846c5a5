/*
 * Gives a lambda a reflect property that reads the Metadata annotation on its class and decodes
 * data1 and data2 into a name resolver and a function proto. It then builds a descriptor through
 * n0_2.g, with LoadFunctionReference as the loader. A non-null descriptor is wrapped in k_2 and
 * returned, and any missing piece yields null.
 */
package reflection

import kotlin.Metadata
import od.e_2
import rd.b_2
import rd.k_2
import rd.n0_2
import ue.g_2
import vc.d_2

// Rebuilds a function descriptor from the Kotlin metadata of the lambda's class
val <R> d_2<R>.reflect: e_2<R>?
    get() {
        val metadata = this.javaClass.getAnnotation(Metadata::class.java)
        if (metadata != null) {
            // An empty data1 array is treated like absent metadata, so reflect returns null.
            val strings = metadata.data1.takeIf { it.isNotEmpty() }
            if (strings != null) {
                val pair = g_2.j(strings, metadata.data2)
                val nameResolver = pair.a()
                val proto = pair.b()
                val metadataVersion = ue.e_2(metadata.metadataVersion, (metadata.extraInt and 8) != 0)
                val descriptor = n0_2.g(
                    this.javaClass,
                    proto,
                    nameResolver,
                    se.g_2(proto.r0()),
                    metadataVersion,
                    LoadFunctionReference
                )
                if (descriptor != null) {
                    return k_2(b_2.d, descriptor) as e_2<R>
                }
            }
        }
        return null
    }
