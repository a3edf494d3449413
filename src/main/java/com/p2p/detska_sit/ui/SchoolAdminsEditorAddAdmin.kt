package com.p2p.detska_sit.ui

import androidx.compose.runtime.MutableState
import com.p2p.detska_sit.api.AdminSchool
import com.p2p.detska_sit.api.ApiClient

/**
 * Action of `SchoolAdminsEditor`: adds a school admin by ID, then resets the
 * selected user ID.
 */
suspend fun schoolAdminsEditorAddAdmin(
    api: ApiClient,
    school: AdminSchool,
    adminId: String,
    userId: MutableState<String?>,
) {
    api.addSchoolMember(school.id, adminId, "ADMIN")
    // Runs only if the add call returns without throwing, so a failed add keeps the selected user
    // ID.
    userId.value = null
}
