package vallanix

import kotlin.reflect.KDeclarationContainer

/**
 * Represents a container of declarations backed by a Java class.
 */
internal interface ClassBasedDeclarationContainer : KDeclarationContainer {
    /**
     * The corresponding Java class.
     */
    val jClass: Class<*>
}
