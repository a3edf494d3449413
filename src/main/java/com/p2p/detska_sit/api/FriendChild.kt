/*
 * Serializable id-and-name value for a child, optionally attached to a FriendItem.
 */
package com.p2p.detska_sit.api

import kotlinx.serialization.Serializable

@Serializable
data class FriendChild(
    val id: String,
    val name: String,
)
