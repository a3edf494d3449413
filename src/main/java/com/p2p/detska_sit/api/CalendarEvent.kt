/*
 * Carries one calendar entry as an immutable kotlinx.serialization record; fields without defaults
 * must be present when decoding, while defaulted ones may be omitted.
 */
package com.p2p.detska_sit.api

import kotlinx.serialization.Serializable

@Serializable
data class CalendarEvent(
    val id: String,
    val day: Int,
    val start: Int,
    val end: Int,
    val time: String,
    val title: String,
    val period: Int? = null,
    val groupName: String,
    val groupType: String,
    val teacher: String? = null,
    val room: String? = null,
    val allowActivity: Boolean = false,
    val canSetException: Boolean = false
)
