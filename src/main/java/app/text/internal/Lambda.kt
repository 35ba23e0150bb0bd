package app.text.internal

/**
 * Base class for function objects with a fixed [arity].
 */
abstract class Lambda(override val arity: Int) : LambdaBase() {
    // Describes the function by its generic interface type
    override fun toString(): String = javaClass.genericInterfaces[0].toString()
}
