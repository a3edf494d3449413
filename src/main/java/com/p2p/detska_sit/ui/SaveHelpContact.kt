/*
 * Saves a help contact from form state. It builds a JSON body and calls upsertHelpContact, which
 * is told whether it is editing through editId. It then shows the message, and only on success
 * clears the form and bumps the reload counter.
 */
package com.p2p.detska_sit.ui

import androidx.compose.runtime.MutableState
import com.p2p.detska_sit.api.ApiClient
import com.p2p.detska_sit.i18n.tr
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

// --- Pomocne sluzebni kontakty ---

suspend fun saveHelpContact(
    editId: MutableState<String?>, title: MutableState<String>, name: MutableState<String>,
    phone: MutableState<String>, email: MutableState<String>, note: MutableState<String>,
    forChildren: MutableState<Boolean>, userId: MutableState<String?>,
    api: ApiClient, schoolId: String, message: MutableState<UiMessage?>, reload: MutableState<Int>,
) {
    val body = buildJsonObject {
        // The id key appears only when editing, so a new contact is sent without one.
        editId.value?.let { put("id", it) }
        put("title", title.value); put("name", name.value)
        put("phone", phone.value); put("email", email.value)
        put("note", note.value); put("forChildren", forChildren.value)
        // A null userId is sent as an empty string, not left out.
        put("userId", userId.value ?: "")
    }
    val msgOk = if (editId.value != null) tr("Kontakt je upravený.") else tr("Kontakt je přidaný.")
    val (r, msg) = runAction(msgOk) { api.upsertHelpContact(schoolId, body, editId.value) }
    message.value = msg
    // A failed save skips this, keeping the user's input for another try.
    if (r != null) {
        clearHelpContactsForm(editId, title, name, phone, email, note, forChildren, userId)
        reload.value = reload.value + 1
    }
}
