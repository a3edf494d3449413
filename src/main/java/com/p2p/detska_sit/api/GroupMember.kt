package com.p2p.detska_sit.api

import kotlinx.serialization.Serializable

/**
 * Участник группы.
 */
@Serializable
data class GroupMember(
    val id: String,
    val name: String,
    val role: String,
    val roleLabel: String,
    val bio: String? = null,
    val avatar: AvatarDto = AvatarDto(),
    val groupRole: String
)
