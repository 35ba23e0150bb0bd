package app.text.internal

import kotlin.jvm.internal.FunctionBase

/**
 * Base class for function objects with a fixed [arity].
 */
abstract class Lambda(override val arity: Int) : LambdaBase() {
    // Describes the function by its generic interface type
    override fun toString(): String = javaClass.genericInterfaces[0].toString()
}

/** The function object's base: its [arity]. */
abstract class LambdaBase : FunctionBase<Any?>
