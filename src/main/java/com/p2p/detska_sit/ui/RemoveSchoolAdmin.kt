package com.p2p.detska_sit.ui

import com.p2p.detska_sit.api.AdminSchool
import com.p2p.detska_sit.api.ApiClient

/**
 * An admin is removed with the plain member-removal call, keyed by adminId.
 */
private suspend fun removeSchoolAdmin(api: ApiClient, school: AdminSchool, adminId: String) {
    api.removeSchoolMember(school.id, adminId)
}
