package io.refiner.shared.model

/**
 * The SDK's configuration: debugMode is initialize's debug flag.
 */
data class RefinerConfigs(val debugMode: Boolean)
