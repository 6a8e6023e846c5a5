package vallanix

import kotlin.reflect.KTypeParameter
import kotlin.reflect.KVariance

/**
 * Reference to a Kotlin type parameter.
 */
internal abstract class TypeParameterReference : KTypeParameter {
    companion object {
        /**
         * Generates String presentation of [typeParameter].
         * The format is "[in/out] name".
         */
        fun render(typeParameter: KTypeParameter): String {
            val builder = StringBuilder()
            // Invariant parameters get no prefix: T renders as "T" and an out parameter as "out
            // T".
            when (typeParameter.variance) {
                KVariance.IN -> builder.append("in ")
                KVariance.OUT -> builder.append("out ")
                KVariance.INVARIANT -> {
                }
            }
            builder.append(typeParameter.name)
            return builder.toString()
        }
    }
}
