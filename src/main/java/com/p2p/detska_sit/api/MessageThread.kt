/*
 * Serializable chat with one person; canWrite is required, and a missing messages field decodes as
 * an empty list.
 */
package com.p2p.detska_sit.api

import kotlinx.serialization.Serializable

@Serializable
data class MessageThread(
    val user: MessagePerson,
    val canWrite: Boolean,
    val messages: List<ChatMessage> = emptyList(),
)
