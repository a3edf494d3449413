/*
 * Holds a serializable friends payload in which only kind is required; code defaults to null, both
 * flags to true and every list to empty.
 */
package com.p2p.detska_sit.api

import kotlinx.serialization.Serializable

/**
 * When decoding, kotlinx serialization fills absent fields with these defaults.
 */
@Serializable
data class FriendsData(
    val kind: String,
    val allowed: Boolean = true,
    val code: String? = null,
    val hasParent: Boolean = true,
    val friends: List<FriendItem> = emptyList(),
    val incoming: List<FriendItem> = emptyList(),
    val waiting: List<FriendItem> = emptyList(),
    val children: List<FriendChild> = emptyList(),
    val approvals: List<FriendItem> = emptyList(),
)
