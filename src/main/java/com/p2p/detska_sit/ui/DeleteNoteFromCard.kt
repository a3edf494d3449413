/*
 * Passes only the note's id to the API client's delete call, as deleteNote does.
 */
package com.p2p.detska_sit.ui

import com.p2p.detska_sit.api.ApiClient
import com.p2p.detska_sit.api.Note

internal suspend fun deleteNoteFromCard(
    api: ApiClient,
    note: Note
) {
    api.deleteNote(note.id)
}
