package com.p2p.detska_sit.api

import kotlinx.serialization.Serializable

/** One conversation in the messages overview: the peer, the last message and the unread count. */
@Serializable
data class Conversation(
    val user: MessagePerson,
    val last: LastMessage? = null,
    val unread: Int = 0,
)
