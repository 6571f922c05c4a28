package io.refiner.shared.model.request

import kotlinx.serialization.Serializable

/**
 * Body of ping.
 */
@Serializable
data class PingRequest(
    val userId: String? = null,
    val locale: String? = null,
    val signature: String? = null,
    val screenName: String? = null,
)
