/*
 * Serializable post image record; a missing held field decodes as false.
 */
package com.p2p.detska_sit.api

import kotlinx.serialization.Serializable

@Serializable
data class PostImage(
    val id: String,
    val url: String,
    val held: Boolean = false,
)
