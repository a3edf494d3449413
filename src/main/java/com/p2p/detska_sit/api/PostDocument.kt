/*
 * Serializable document record with id, URL and name; size falls back to zero when the field is
 * absent.
 */
package com.p2p.detska_sit.api

import kotlinx.serialization.Serializable

@Serializable
data class PostDocument(
    val id: String,
    val url: String,
    val name: String,
    val size: Long = 0,
)
