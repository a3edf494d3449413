package com.p2p.detska_sit.api

import kotlinx.serialization.Serializable

// ==================== СТЕНА СООБЩЕНИЙ ====================

@Serializable
data class WallGroup(
    val id: String,
    val name: String,
    val type: String,
    val schoolName: String,
    val canPost: Boolean = false,
    val audience: String = "GROUP",
    val groupName: String = name
)
