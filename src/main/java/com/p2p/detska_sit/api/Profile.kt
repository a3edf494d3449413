package com.p2p.detska_sit.api

import kotlinx.serialization.Serializable

/**
 * Decoding fails unless id, name, role, roleLabel, username and permissions are present. Every
 * other field falls back to its default, so quiet weekends and all notifications start on and
 * theme starts as "system". An empty roles list makes hasRole check only the primary role.
 */
@Serializable
data class Profile(
    val id: String,
    val name: String,
    val role: String,
    val roleLabel: String,
    val bio: String? = null,
    val avatar: AvatarDto = AvatarDto(),
    val username: String,
    val roles: List<String> = emptyList(),
    val roleLabels: List<String> = emptyList(),
    val firstName: String? = null,
    val lastName: String? = null,
    val email: String? = null,
    val pendingPhotoUrl: String? = null,
    val photoInReview: Boolean = false,
    val weekendQuiet: Boolean = true,
    val notifyMessages: Boolean = true,
    val notifyPosts: Boolean = true,
    val notifyEvents: Boolean = true,
    val notifyReminders: Boolean = true,
    val theme: String = "system",
    val locale: String? = null,
    val permissions: Permissions,
    val memberships: List<Membership> = emptyList(),
    val children: List<PublicUser> = emptyList(),
    val parents: List<PublicUser> = emptyList(),
    val schools: List<SchoolAffiliation> = emptyList(),
    val menus: List<Menu> = emptyList(),
    val restriction: Restriction = Restriction(),
) {
    /** True when the primary role is ADMIN. */
    val isAdmin get() = role == "ADMIN"

    /** True when any of the account's roles (or the primary role, if none are listed) matches one of [r]. */
    fun hasRole(vararg r: String) = (roles.ifEmpty { listOf(role) }).any { it in r }

    /** True when the account has at least one membership with the LEADER role. */
    val leadsGroup get() = memberships.any { it.role == "LEADER" }

    /** True when the account has children or leads a group. */
    val canManageChildren get() = children.isNotEmpty() || leadsGroup
}
