/*
 * Serializable messaging summary: whether messaging is enabled, an optional rule text,
 * conversations, contacts and an optional family summary, with absent lists defaulting to empty.
 */
package com.p2p.detska_sit.api

import kotlinx.serialization.Serializable

@Serializable
data class MessagesOverview(
    val enabled: Boolean,
    val rule: String? = null,
    val conversations: List<Conversation> = emptyList(),
    val contacts: List<MessagePerson> = emptyList(),
    val family: FamilySummary? = null
)
