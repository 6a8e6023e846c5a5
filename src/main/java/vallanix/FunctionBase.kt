package vallanix

/**
 * A [Function] that exposes its arity.
 */
internal interface FunctionBase<out R> : Function<R> {
    /**
     * The number of parameters of this and the corresponding function type.
     */
    val arity: Int
}
