/*
 * Serializable release record; version and date are required, while changes and downloads default
 * to empty lists.
 */
package com.p2p.detska_sit.api

import kotlinx.serialization.Serializable

@Serializable
data class AppRelease(
    val version: String,
    val date: String,
    val changes: List<String> = emptyList(),
    val downloads: List<ReleaseDownload> = emptyList(),
)
