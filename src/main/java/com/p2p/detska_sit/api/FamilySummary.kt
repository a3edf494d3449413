/*
 * Serializable family record with an id, member and unread counts defaulting to zero, and an
 * optional last message.
 */
package com.p2p.detska_sit.api

import kotlinx.serialization.Serializable

@Serializable
data class FamilySummary(
    val id: String,
    val members: Int = 0,
    val unread: Int = 0,
    val last: LastMessage? = null,
)
