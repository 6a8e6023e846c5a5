package vallanix

import java.io.Serializable

/**
 * arity is fixed at construction and exposed through FunctionBase.
 */
internal abstract class Lambda<out R>(override val arity: Int) : FunctionBase<R>, Serializable {
    override fun toString(): String = renderLambdaToString(this)
}
