/*
 * Writes a picked reminder's iso value as remindAt on the note whose id is target.
 */
package com.p2p.detska_sit.ui

import com.p2p.detska_sit.api.ApiClient
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

internal suspend fun updateReminderIso(
    api: ApiClient,
    target: String,
    reminder: PickedReminder
) {
    api.updateNote(target, buildJsonObject { put("remindAt", reminder.iso) })
}
