/*
 * Serializable directory entry in which only key and name are required; every other field falls
 * back to null, empty or false when missing.
 */
package com.p2p.detska_sit.api

import kotlinx.serialization.Serializable

@Serializable
data class DirectoryItem(
    val key: String,
    val redIzo: String? = null,
    val schoolId: String? = null,
    val name: String,
    val city: String? = null,
    val address: String? = null,
    val region: String? = null,
    // Empty when the entry carries no kind.
    val kinds: String = "",
    val inSystem: Boolean = false,
)
