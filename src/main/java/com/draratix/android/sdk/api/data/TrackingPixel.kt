/*
 * Holds a named tracking pixel URL with an optional offset, defaulting to null.
 */
package com.draratix.android.sdk.api.data

data class TrackingPixel(
    val name: String,
    val url: String,
    val offset: Int? = null
)
