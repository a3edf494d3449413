package com.p2p.detska_sit.ui

import androidx.compose.runtime.MutableState
import com.p2p.detska_sit.api.ApiClient

/**
 * Create action of `SchoolListSection`: creates a new school, then clears both
 * input fields.
 */
suspend fun schoolListSectionCreate(
    api: ApiClient,
    nameState: MutableState<String>,
    cityState: MutableState<String>,
) {
    api.createSchool(
        nameState.value,
        cityState.value,
    )
    // Cleared only after the create call returns, so a failed create keeps the typed name and
    // city.
    nameState.value = ""
    cityState.value = ""
}
