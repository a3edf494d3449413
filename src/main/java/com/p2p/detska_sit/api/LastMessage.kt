/*
 * Serializable message summary; a missing label field decodes as an empty string.
 */
package com.p2p.detska_sit.api

import kotlinx.serialization.Serializable

@Serializable
data class LastMessage(
    val content: String,
    val createdAt: String,
    val label: String = "",
    val mine: Boolean,
)
