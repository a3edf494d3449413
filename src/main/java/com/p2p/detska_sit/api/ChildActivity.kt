package com.p2p.detska_sit.api

import kotlinx.serialization.Serializable

// ─── Activity ─────────────────────────────────────────────────────────────────

@Serializable
data class ChildActivity(
    val days: List<ActivityDay> = emptyList(),
    val totalMinutes: Int = 0,
    val averageMinutes: Int = 0,
    val logins: Int = 0,
    val events: List<LoginEntry> = emptyList()
)
