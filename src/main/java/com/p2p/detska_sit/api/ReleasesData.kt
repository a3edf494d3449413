/*
 * Serializable root pairing a latest string with releases, which decode as empty when absent.
 */
package com.p2p.detska_sit.api

import kotlinx.serialization.Serializable

@Serializable
data class ReleasesData(
    val latest: String,
    val releases: List<AppRelease> = emptyList()
)
