/*
 * Builds a profile update from the form fields the permissions allow, sends it through runAction,
 * and reports back through the shared states. busy is raised before the request and lowered after
 * it, and a returned profile goes to onProfileChange.
 */
package com.p2p.detska_sit.ui

import androidx.compose.runtime.MutableState
import com.p2p.detska_sit.api.ApiClient
import com.p2p.detska_sit.api.Permissions
import com.p2p.detska_sit.api.Profile
import com.p2p.detska_sit.i18n.tr
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

suspend fun saveProfileForm(
    onProfileChange: (Profile) -> Unit,
    busy: MutableState<Boolean>,
    perms: Permissions,
    firstName: MutableState<String>,
    lastName: MutableState<String>,
    email: MutableState<String>,
    bio: MutableState<String>,
    api: ApiClient,
    message: MutableState<UiMessage?>,
) {
    busy.value = true
    // Only fields the user is allowed to edit are sent.
    val body = buildJsonObject {
        if (perms.canEditName) {
            put("firstName", firstName.value)
            put("lastName", lastName.value)
        }
        if (perms.canEditEmail) {
            put("email", email.value)
        }
        // A zero or negative limit leaves bio out, and its length isn't checked here.
        if (perms.bioMaxLength > 0) {
            put("bio", bio.value)
        }
    }
    val (updated, msg) = runAction<Profile?>(tr("Uloženo.")) { api.updateMe(body) }
    busy.value = false
    if (updated != null) {
        onProfileChange(updated)
    }
    // Overwritten even when msg is null, unlike in privacyTabProfileUpdate.
    message.value = msg
}
