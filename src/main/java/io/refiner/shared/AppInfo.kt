package io.refiner.shared

import io.refiner.shared.api.Environment

/**
 * What the SDK tells about itself: the API environment, its version and platform, sent to the
 * survey page as mobileSdkVersion and mobileSdkPlatform.
 */
data class AppInfo(
    val environment: Environment,
    val sdkVersion: String,
    val platform: String,
)
