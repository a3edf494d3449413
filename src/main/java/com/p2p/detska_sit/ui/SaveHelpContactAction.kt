/*
 * Sends a school's help contact body to the API upsert with the edit id held in state, which may
 * be null.
 */
package com.p2p.detska_sit.ui

import androidx.compose.runtime.MutableState

import com.p2p.detska_sit.api.ApiClient

import kotlinx.serialization.json.JsonObject

internal suspend fun saveHelpContactAction(
    api: ApiClient,
    schoolId: String,
    body: JsonObject,
    editId: MutableState<String?>,
) {
    api.upsertHelpContact(schoolId, body, editId.value)
}
