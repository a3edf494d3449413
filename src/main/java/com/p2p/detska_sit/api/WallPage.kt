/*
 * Serializable page of wall posts, where missing fields decode as an empty list and a false more
 * flag.
 */
package com.p2p.detska_sit.api

import kotlinx.serialization.Serializable

@Serializable
data class WallPage(
    val posts: List<WallPost> = emptyList(),
    val more: Boolean = false
)
