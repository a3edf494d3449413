package com.p2p.detska_sit.api

import kotlinx.serialization.Serializable

/** Полный или срезный расклад уроков. */
@Serializable
data class TimetableDetail(
    val entries: List<TimetableEntryRow> = emptyList(),
    val teachers: List<TimetableTeacher> = emptyList(),
    val bells: List<List<String>> = emptyList(),
    val full: Boolean = true,
)
