/*
 * Serializable calendar for one person, keyed by id and name; events default to an empty list when
 * omitted.
 */
package com.p2p.detska_sit.api

import kotlinx.serialization.Serializable

@Serializable
data class PersonCalendar(
    val personId: String,
    val name: String,
    val events: List<CalendarEvent> = emptyList(),
)
