/*
 * Serializable family thread holding an id plus member and message lists, both empty when omitted.
 */
package com.p2p.detska_sit.api

import kotlinx.serialization.Serializable

@Serializable
data class FamilyThread(
    val id: String,
    val members: List<MessagePerson> = emptyList(),
    val messages: List<ChatMessage> = emptyList(),
)
