/*
 * Adds the given user to the given school with the "ADMIN" role through one API call.
 */
package com.p2p.detska_sit.ui

import com.p2p.detska_sit.api.AdminSchool
import com.p2p.detska_sit.api.AdminUser
import com.p2p.detska_sit.api.ApiClient

internal suspend fun addSchoolAdmin(api: ApiClient, school: AdminSchool, member: AdminUser) {
    api.addSchoolMember(school.id, member.id, "ADMIN")
}
