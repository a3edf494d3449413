/*
 * Reads each field state once, when called, and sends its text unchanged, so a blank field is sent
 * as an empty string.
 */
package com.p2p.detska_sit.ui

import androidx.compose.runtime.MutableState
import com.p2p.detska_sit.api.AdminSchool
import com.p2p.detska_sit.api.ApiClient
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

/**
 * Save action of `SchoolInfoForm`: builds the school-update request body from
 * the six field states and sends it.
 */
suspend fun schoolInfoFormUpdate(
    api: ApiClient,
    school: AdminSchool,
    nameState: MutableState<String>,
    cityState: MutableState<String>,
    addressState: MutableState<String>,
    phoneState: MutableState<String>,
    emailState: MutableState<String>,
    webState: MutableState<String>,
) {
    // The target comes from school.id, not the form; nothing here catches errors, so a failed
    // update throws to the caller.
    api.updateSchool(
        school.id,
        buildJsonObject {
            put("name", nameState.value)
            put("city", cityState.value)
            // For example, clearing the address field sends "address": "".
            put("address", addressState.value)
            put("phone", phoneState.value)
            put("email", emailState.value)
            put("web", webState.value)
        },
    )
}
