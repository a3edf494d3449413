/*
 * Builds a JSON update from the edit form's Compose states, sends it for the given user and then
 * calls onClose. Students get grade and birthDate in the body, while other users get extraRoles.
 * onClose runs only if updateUser returns without throwing.
 */
package com.p2p.detska_sit.ui

import com.p2p.detska_sit.api.AdminUser
import com.p2p.detska_sit.api.ApiClient
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

internal suspend fun saveUserDetails(
    api: ApiClient,
    user: AdminUser,
    onClose: () -> Unit,
    isStudent: Boolean,
    username: androidx.compose.runtime.MutableState<String>,
    firstName: androidx.compose.runtime.MutableState<String>,
    lastName: androidx.compose.runtime.MutableState<String>,
    email: androidx.compose.runtime.MutableState<String>,
    phone: androidx.compose.runtime.MutableState<String>,
    bio: androidx.compose.runtime.MutableState<String>,
    role: androidx.compose.runtime.MutableState<String>,
    grade: androidx.compose.runtime.MutableState<String>,
    birthDate: androidx.compose.runtime.MutableState<String>,
    extraRoles: androidx.compose.runtime.MutableState<List<String>>
) {
    val body = buildJsonObject {
        // Values go in unchanged, so blank inputs are sent as empty strings rather than left out.
        put("username", username.value)
        put("firstName", firstName.value)
        put("lastName", lastName.value)
        put("email", email.value)
        put("phone", phone.value)
        put("bio", bio.value)
        put("role", role.value)
        if (isStudent) {
            put("grade", grade.value)
            put("birthDate", birthDate.value)
        } else {
            // The primary role is dropped from the extra roles so it is not sent twice; for
            // example, role "A" with extras [A, B] sends [B].
            put("extraRoles", JsonArray(extraRoles.value.filter { it != role.value }.map { JsonPrimitive(it) }))
        }
    }
    api.updateUser(user.id, body)
    onClose()
}
