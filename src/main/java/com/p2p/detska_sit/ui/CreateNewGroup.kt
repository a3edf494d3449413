/*
 * Creates a school group from the current name and type fields, then clears only the name.
 */
package com.p2p.detska_sit.ui

import androidx.compose.runtime.MutableState
import com.p2p.detska_sit.api.ApiClient

suspend fun createNewGroup(
    api: ApiClient,
    schoolId: String,
    name: MutableState<String>,
    type: MutableState<String>,
) {
    api.createGroup(
        schoolId,
        name.value,
        type.value,
    )
    // The type is kept; the name is cleared only if createGroup returns normally.
    name.value = ""
}
