/*
 * Updates one note's remindAt field with a value derived from an optional duration through
 * remindAt.
 */
package com.p2p.detska_sit.ui

import com.p2p.detska_sit.api.ApiClient
import com.p2p.detska_sit.api.Note
import kotlin.time.Duration
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

internal suspend fun updateRemindAt(
    api: ApiClient,
    note: Note,
    after: Duration?,
) {
    api.updateNote(
        note.id,
        buildJsonObject {
            val at = remindAt(after)
            // A missing reminder time clears the reminder on the server
            if (at == null) {
                // The key is always sent, with an explicit JSON null when no time is produced.
                put("remindAt", JsonNull)
            } else {
                put("remindAt", at)
            }
        }
    )
}
