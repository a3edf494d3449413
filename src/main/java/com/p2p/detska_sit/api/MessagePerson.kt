/*
 * Serializable chat participant record; roleLabel, avatar and relation fall back to their defaults
 * when a payload omits them.
 */
package com.p2p.detska_sit.api

import kotlinx.serialization.Serializable

@Serializable
data class MessagePerson(
    val id: String,
    val name: String,
    val roleLabel: String = "",
    val avatar: AvatarDto = AvatarDto(),
    val relation: String = "",
)
