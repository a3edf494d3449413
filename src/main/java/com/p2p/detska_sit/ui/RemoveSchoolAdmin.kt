package com.p2p.detska_sit.ui

import com.p2p.detska_sit.api.AdminSchool
import com.p2p.detska_sit.api.ApiClient

/**
 * Takes away only the admin right: the person stays in the school as a member.
 */
internal suspend fun removeSchoolAdmin(api: ApiClient, school: AdminSchool, adminId: String) {
    api.addSchoolMember(school.id, adminId, "MEMBER")
}
