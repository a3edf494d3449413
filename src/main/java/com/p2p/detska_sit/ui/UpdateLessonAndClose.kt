package com.p2p.detska_sit.ui

import androidx.compose.runtime.MutableState

import com.p2p.detska_sit.api.ApiClient
import com.p2p.detska_sit.api.TimetableEntryRow

import kotlinx.serialization.json.JsonObject

/**
 * Uloží změny lekce a po úspěchu zavře editaci.
 */
internal suspend fun updateLessonAndClose(
    api: ApiClient, entry: TimetableEntryRow, body: JsonObject, editing: MutableState<String?>,
) { api.updateTimetableEntry(entry.id, body); editing.value = null }
