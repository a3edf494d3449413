package com.p2p.detska_sit.api

import kotlinx.serialization.Serializable

/**
 * Один ребёнок + краткая сводка по его группам.
 */
@Serializable
data class ChildOverview(
    val id: String,
    val name: String,
    val role: String,
    val roleLabel: String,
    val bio: String? = null,
    val avatar: AvatarDto = AvatarDto(),
    val pendingPhotoUrl: String? = null,
    val groups: List<ChildGroup> = emptyList(),
)
