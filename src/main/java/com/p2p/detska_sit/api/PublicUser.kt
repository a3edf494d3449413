/*
 * Serializable user profile; absent bio decodes to null, absent avatar to AvatarDto().
 */
package com.p2p.detska_sit.api

import kotlinx.serialization.Serializable

@Serializable
data class PublicUser(
    val id: String,
    val name: String,
    val role: String,
    val roleLabel: String,
    val bio: String? = null,
    val avatar: AvatarDto = AvatarDto()
)
