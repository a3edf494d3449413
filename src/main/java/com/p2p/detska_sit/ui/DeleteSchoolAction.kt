/*
 * Deletes the given school through the API, identified only by its id.
 */
package com.p2p.detska_sit.ui

import com.p2p.detska_sit.api.AdminSchool
import com.p2p.detska_sit.api.ApiClient

internal suspend fun deleteSchoolAction(
    api: ApiClient,
    school: AdminSchool
) {
    api.deleteSchool(school.id)
}
