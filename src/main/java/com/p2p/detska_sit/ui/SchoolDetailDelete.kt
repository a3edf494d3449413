package com.p2p.detska_sit.ui

import com.p2p.detska_sit.api.AdminSchool
import com.p2p.detska_sit.api.ApiClient

/**
 * Delete action of `SchoolDetailScreen`: deletes the school, then navigates back.
 */
suspend fun schoolDetailDelete(
    api: ApiClient,
    school: AdminSchool,
    onBack: () -> Unit,
) {
    api.deleteSchool(school.id)
    // Runs only after the delete returns without throwing.
    onBack()
}
