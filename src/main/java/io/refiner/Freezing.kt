package io.refiner

/**
 * Kotlin/Native's ensureNeverFrozen for the JVM, where objects are never frozen: nothing to mark.
 */
fun ensureNeverFrozen(obj: Any) {
}
