/*
 * Exposes loadFunction as a two-argument callable. i passes its second argument to n on the first,
 * name and r give the method name and JVM signature, and o gives the owner class.
 */
package reflection

import hf.v_2
import id.p_2
import vallanix.i_2
import vallanix.y_2
import od.d_2
import xd.v0_2

internal object LoadFunctionReference : i_2(2), p_2<v_2, qe.i_2, v0_2> {
    override fun i(p1: v_2, p2: qe.i_2): v0_2 {
        return p1.n(p2)
    }

    override val name: String
        get() = "loadFunction"

    override fun o(): d_2 = y_2.b(v_2::class.java)

    override fun r(): String =
        "loadFunction(Lorg/jetbrains/kotlin/metadata/ProtoBuf\$Function;)Lorg/jetbrains/kotlin/descriptors/SimpleFunctionDescriptor;"
}
