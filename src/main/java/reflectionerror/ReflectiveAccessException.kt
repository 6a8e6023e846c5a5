/*
 * Wraps an IllegalAccessException, kept as the cause, in a plain Exception.
 */
package reflectionerror

class ReflectiveAccessException(cause: IllegalAccessException) : Exception(cause)
