package io.refiner.shared.model.request

import kotlinx.serialization.Serializable

/**
 * Body of mark-form-as-shown and dismiss-form.
 */
@Serializable
data class FormActionRequest(
    val formUuid: String,
    val userId: String? = null,
    val signature: String? = null,
    val formViewUuid: String? = null,
)
