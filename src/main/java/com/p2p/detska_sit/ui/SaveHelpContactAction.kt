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
    // Only whether editId is set is passed; its value itself is not sent.
    api.saveHelpContact(schoolId, body, editId.value != null)
}
