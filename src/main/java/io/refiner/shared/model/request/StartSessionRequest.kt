package io.refiner.shared.model.request

import kotlinx.serialization.Serializable

/**
 * Body of start-session.
 */
@Serializable
data class StartSessionRequest(
    val userId: String? = null,
    val locale: String? = null,
    val signature: String? = null,
    val screenName: String? = null,
)
