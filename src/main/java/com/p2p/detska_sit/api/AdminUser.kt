package com.p2p.detska_sit.api

import kotlinx.serialization.Serializable

/**
 * Пользователь из Admin API.
 */
@Serializable
data class AdminUser(
    val id: String,
    val username: String,
    val email: String? = null,
    val name: String,
    val firstName: String? = null,
    val lastName: String? = null,
    val role: String,
    val roleLabel: String,
    val schoolIds: List<String> = emptyList(),
    val grade: Int? = null,
    val birthDate: String? = null,
    val phone: String? = null,
    val roles: List<String> = emptyList(),
    val roleLabels: List<String> = emptyList(),
    val bio: String? = null,
    val hasPhoto: Boolean = false,
    val isDemo: Boolean = false
) {
    /** Получить все роли пользователя */
    fun getAllRoles(): List<String> = if (roles.isNotEmpty()) roles else listOf(role)
}
