/*
 * Serializable timetable root; missing groups or schools decode as empty lists.
 */
package com.p2p.detska_sit.api

import kotlinx.serialization.Serializable

@Serializable
data class TimetableOverview(
    val groups: List<TimetableGroup> = emptyList(),
    val schools: List<TimetableSchool> = emptyList()
)
