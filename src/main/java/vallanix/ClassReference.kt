/*
 * Wraps a Java class as a declaration container with no members; equality and hashing depend on
 * the class alone.
 */
package vallanix

import kotlin.reflect.KCallable

internal class ClassReference(
    override val jClass: Class<*>,
    private val moduleName: String
) : ClassBasedDeclarationContainer {

    override val members: Collection<KCallable<*>>
        get() = emptyList()

    override fun equals(other: Any?): Boolean {
        // moduleName is ignored, so references to the same class compare equal.
        return other is ClassReference && jClass == other.jClass
    }

    override fun hashCode(): Int {
        return jClass.hashCode()
    }

    override fun toString(): String {
        return jClass.toString() + " (Kotlin reflection is not available)"
    }
}
