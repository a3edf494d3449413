/*
 * Removes the user from the school through the API, then calls onClose.
 */
package com.p2p.detska_sit.ui

import com.p2p.detska_sit.api.AdminSchool
import com.p2p.detska_sit.api.AdminUser
import com.p2p.detska_sit.api.ApiClient

internal suspend fun removeSchoolMemberAndClose(
    api: ApiClient,
    school: AdminSchool,
    user: AdminUser,
    onClose: () -> Unit
) {
    api.removeSchoolMember(school.id, user.id)
    // This runs only if the removal returns without throwing.
    onClose()
}
