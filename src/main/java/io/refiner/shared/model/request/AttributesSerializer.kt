package io.refiner.shared.model.request

import io.refiner.shared.ext.AnySerializer
import kotlinx.serialization.KSerializer

/**
 * The requests' contact and account attributes go through AnySerializer; the serialization plugin
 * takes a Kotlin object typed KSerializer<Any>, which AnySerializer (a Java class) is not.
 */
@Suppress("UNCHECKED_CAST")
object AttributesSerializer : KSerializer<Any> by (AnySerializer.INSTANCE as KSerializer<Any>)
