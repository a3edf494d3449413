/*
 * Asks the API client to delete the given note, passing only its id.
 */
package com.p2p.detska_sit.ui

import com.p2p.detska_sit.api.ApiClient
import com.p2p.detska_sit.api.Note

internal suspend fun deleteNote(api: ApiClient, note: Note) {
    api.deleteNote(note.id)
}
