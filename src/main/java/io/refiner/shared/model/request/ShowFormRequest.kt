package io.refiner.shared.model.request

import kotlinx.serialization.Serializable

/**
 * Body of show-form: the form asked for by the app, forced to show again when forceFormView.
 */
@Serializable
data class ShowFormRequest(
    val formUuid: String,
    val manualFormView: Boolean = true,
    val forceFormView: Boolean = false,
    val userId: String? = null,
    val locale: String? = null,
    val signature: String? = null,
)
