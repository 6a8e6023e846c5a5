package vallanix

import java.io.Serializable

/**
 * arity is fixed at construction and exposed through FunctionBase.
 */
internal abstract class Lambda<out R>(override val arity: Int) : FunctionBase<R>, Serializable {
    override fun toString(): String = renderLambdaToString(this)
}

/** Renders the lambda as its function type, e.g. `(kotlin.Int) -> kotlin.String`'s generic interface name. */
private fun renderLambdaToString(lambda: FunctionBase<*>): String {
    val type = lambda.javaClass.genericInterfaces.firstOrNull()?.toString() ?: lambda.javaClass.name
    return type.removePrefix("kotlin.jvm.functions.")
}
