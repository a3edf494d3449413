/*
 * Sends the given list as a note's shareWith JSON array.
 */
package com.p2p.detska_sit.ui

import com.p2p.detska_sit.api.ApiClient
import com.p2p.detska_sit.api.Note
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject

internal suspend fun updateShareWith(
    api: ApiClient,
    note: Note,
    next: List<String>
) {
    api.updateNote(
        note.id,
        buildJsonObject {
            // Order and duplicates in next are kept, and an empty list sends an empty array.
            put("shareWith", JsonArray(next.map { JsonPrimitive(it) }))
        }
    )
}
