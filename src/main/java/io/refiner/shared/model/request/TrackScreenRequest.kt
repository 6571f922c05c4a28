package io.refiner.shared.model.request

import kotlinx.serialization.Serializable

/**
 * Body of track-screen.
 */
@Serializable
data class TrackScreenRequest(
    val screenName: String,
    val userId: String? = null,
    val locale: String? = null,
    val signature: String? = null,
)
