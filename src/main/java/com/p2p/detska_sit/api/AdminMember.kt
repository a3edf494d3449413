/*
 * Pairs a user identifier with a role string, serializable through kotlinx.serialization.
 */
package com.p2p.detska_sit.api

import kotlinx.serialization.Serializable

@Serializable
data class AdminMember(
    val userId: String,
    val role: String
)
