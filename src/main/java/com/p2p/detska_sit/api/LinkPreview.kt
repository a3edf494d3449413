/*
 * Describes a link by its URL; the other fields default to null, so serialized input may leave
 * them out.
 */
package com.p2p.detska_sit.api

import kotlinx.serialization.Serializable

@Serializable
data class LinkPreview(
    val url: String,
    val title: String? = null,
    val description: String? = null,
    val site: String? = null,
    val imageUrl: String? = null,
)
