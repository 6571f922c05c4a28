package io.refiner.shared.model.request

import kotlinx.serialization.Serializable

/**
 * Body of identify-user: the user's id, traits, locale and signature.
 */
@Serializable
data class IdentifyUserRequest(
    val contactRemoteId: String,
    @Serializable(with = AttributesSerializer::class)
    val contactAttributes: Any? = null,
    val locale: String? = null,
    val contactRemoteIdSignature: String? = null,
)
