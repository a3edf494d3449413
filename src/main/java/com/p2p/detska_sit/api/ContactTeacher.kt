/*
 * Serializable teacher contact; input may omit email, avatar and groups, which fall back to null,
 * AvatarDto() and an empty list.
 */
package com.p2p.detska_sit.api

import kotlinx.serialization.Serializable

@Serializable
data class ContactTeacher(
    val id: String,
    val name: String,
    val roleLabel: String,
    val email: String? = null,
    val avatar: AvatarDto = AvatarDto(),
    val groups: List<String> = emptyList()
)
