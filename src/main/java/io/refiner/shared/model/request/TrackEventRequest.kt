package io.refiner.shared.model.request

import kotlinx.serialization.Serializable

/**
 * Body of track-event.
 */
@Serializable
data class TrackEventRequest(
    val eventName: String,
    val userId: String? = null,
    val locale: String? = null,
    val signature: String? = null,
)
