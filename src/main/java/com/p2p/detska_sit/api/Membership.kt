package com.p2p.detska_sit.api

import kotlinx.serialization.Serializable

// A group with its school, and the user's role in it.
@Serializable
data class Membership(
    val groupId: String,
    val groupName: String,
    val groupType: String,
    val schoolId: String,
    val schoolName: String,
    val role: String,
)
