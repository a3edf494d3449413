package com.p2p.detska_sit.ui

import com.p2p.detska_sit.api.AdminOverview
import com.p2p.detska_sit.api.ApiClient

/**
 * Loader of `SchoolDetailScreen`: fetches the school overview for `schoolId`.
 */
suspend fun schoolDetailLoad(
    api: ApiClient,
    schoolId: String,
): AdminOverview {
    // Any failure from the fetch reaches the caller uncaught.
    return api.adminSchool(schoolId)
}
