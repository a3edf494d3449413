/*
 * Adds a user to a school, always with the MEMBER role, then clears addSchoolState.
 */
package com.p2p.detska_sit.ui

import androidx.compose.runtime.MutableState
import com.p2p.detska_sit.api.AdminUser
import com.p2p.detska_sit.api.ApiClient

internal suspend fun addSchoolMemberAndClear(
    api: ApiClient,
    schoolId: String,
    user: AdminUser,
    addSchoolState: MutableState<String?>
) {
    api.addSchoolMember(schoolId, user.id, "MEMBER")
    // This is cleared only after the call succeeds, so an exception keeps the value.
    addSchoolState.value = null
}
