package com.p2p.detska_sit.api

import kotlinx.serialization.Serializable

/** Jedna vyučovací hodina v rozvrhu. */
@Serializable
data class TimetableEntryRow(
    val id: String,
    val day: Int,
    val period: Int? = null,
    val time: String,
    val subject: String,
    val room: String? = null,
    val teacherId: String? = null,
    val teacher: String? = null,
    val allowActivity: Boolean = false,
    val canEdit: Boolean = true,
)
