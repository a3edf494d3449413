/*
 * Deletes a timetable entry through the API client, using only its id.
 */
package com.p2p.detska_sit.ui

import com.p2p.detska_sit.api.ApiClient
import com.p2p.detska_sit.api.TimetableEntryRow

internal suspend fun deleteLesson(api: ApiClient, entry: TimetableEntryRow) {
    api.deleteTimetableEntry(entry.id)
}
