package com.p2p.detska_sit.api

import kotlinx.serialization.Serializable

/**
 * Карточка ученика: id, отображаемое имя и школа.
 */
@Serializable
data class FriendPerson(
    val id: String,
    val name: String,
    val school: String = "",
)
