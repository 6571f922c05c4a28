package io.refiner.shared.model.request

import kotlinx.serialization.Serializable

/**
 * Body of submit-form, final or partial: the answers go in contactAttributes (merged with the
 * contextual data) and accountAttributes.
 */
@Serializable
data class SubmitFormRequest(
    val formUuid: String,
    val userId: String? = null,
    val signature: String? = null,
    val formViewUuid: String? = null,
    @Serializable(with = AttributesSerializer::class)
    val contactAttributes: Any? = null,
    @Serializable(with = AttributesSerializer::class)
    val accountAttributes: Any? = null,
    val isPartialSubmit: Boolean = false,
)
