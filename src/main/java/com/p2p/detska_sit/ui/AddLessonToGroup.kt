/*
 * Sends lesson fields, tagged with the group id, to the API client as a new timetable entry for
 * that group.
 */
package com.p2p.detska_sit.ui

import com.p2p.detska_sit.api.ApiClient

import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

// Přidá lekci do grupy: tělo požadavku je `{groupId} + body`.
internal suspend fun addLessonToGroup(api: ApiClient, groupId: String, body: JsonObject) {
    // Later puts replace earlier ones, so a groupId key inside body overrides the argument.
    val lesson = buildJsonObject { put("groupId", groupId); body.forEach { (k, v) -> put(k, v) } }
    api.addTimetableEntry(groupId, lesson)
}
