/*
 * Serializable timetable group tied to a school by id and name; decoding input that lacks limited
 * yields false.
 */
package com.p2p.detska_sit.api

import kotlinx.serialization.Serializable

@Serializable
data class TimetableGroup(
    val id: String,
    val name: String,
    val type: String,
    val schoolId: String,
    val schoolName: String,
    val limited: Boolean = false,
)
