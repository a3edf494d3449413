/*
 * Holds one chat message as a kotlinx-serializable value for the api package.
 */
package com.p2p.detska_sit.api

import kotlinx.serialization.Serializable

/**
 * Decoding fails without id, mine or createdAt; every other field falls back to its default when
 * absent.
 */
@Serializable
data class ChatMessage(
    val id: String,
    val mine: Boolean,
    val content: String? = null,
    val removed: Boolean = false,
    val createdAt: String,
    val label: String = "",
    val read: Boolean = false,
    val reactions: List<ReactionSummary> = emptyList(),
    val sender: MessagePerson? = null,
    val sharedPost: SharedPost? = null,
)
