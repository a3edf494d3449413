/*
 * Sends a one-field update that flips a note's done flag.
 */
package com.p2p.detska_sit.ui

import com.p2p.detska_sit.api.ApiClient
import com.p2p.detska_sit.api.Note
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

internal suspend fun toggleNoteDone(api: ApiClient, note: Note) {
    api.updateNote(
        note.id,
        buildJsonObject {
            // Inverts the locally held value, so a note with done true sends false.
            put("done", !note.done)
        }
    )
}
