package com.p2p.detska_sit.ui

import androidx.compose.runtime.MutableState

import com.p2p.detska_sit.api.ApiClient
import com.p2p.detska_sit.api.TimetableImportResult

/** Pošle text rozvrhu pro vybranou školu; `apply` určuje, zda se import zapíše. */
internal suspend fun importTimetableFromCard(
    api: ApiClient, schoolIdState: MutableState<String?>, textState: MutableState<String>, apply: Boolean,
): TimetableImportResult {
    // Throws NullPointerException before any request if no school is selected; the text is sent
    // unchecked, even empty.
    val schoolId = schoolIdState.value!!
    val text = textState.value
    return api.importTimetable(schoolId, text, apply)
}
