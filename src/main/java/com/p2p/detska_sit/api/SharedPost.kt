/*
 * Serializable post record; only availability is required, and missing fields decode as null or
 * empty strings.
 */
package com.p2p.detska_sit.api

import kotlinx.serialization.Serializable

@Serializable
data class SharedPost(
    val available: Boolean,
    val id: String? = null,
    val author: String = "",
    val group: String = "",
    val content: String = "",
)
