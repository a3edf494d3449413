package com.p2p.detska_sit.api

import kotlinx.serialization.Serializable

// ── Друзья ────────────────────────────────────────────────────────────────

@Serializable
data class FriendPreview(
    val name: String,
    val school: String = "",
    /** id, если такой контакт уже есть; иначе null */
    val already: String? = null,
)
