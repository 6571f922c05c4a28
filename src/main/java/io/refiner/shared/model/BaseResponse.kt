package io.refiner.shared.model

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement

/**
 * The reply of every API endpoint. token replaces the stored bearer token; formViewUuid is the
 * view that markFormAsShown opened; a reply that carries a form has component, componentData
 * (with its uuid and config), styles, onScreenDelay (milliseconds) and backdropClose.
 */
@Serializable
data class BaseResponse(
    val token: String? = null,
    val formViewUuid: String? = null,
    val component: String? = null,
    val componentData: JsonElement? = null,
    val styles: String? = null,
    val onScreenDelay: Long? = null,
    val backdropClose: Boolean? = null,
)
