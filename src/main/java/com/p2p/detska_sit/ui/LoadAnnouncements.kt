/*
 * Fetches the announcements data from ApiClient and returns it unchanged, with no error handling
 * of its own.
 */
package com.p2p.detska_sit.ui

import com.p2p.detska_sit.api.AnnouncementsData
import com.p2p.detska_sit.api.ApiClient

internal class LoadAnnouncements(
    private val api: ApiClient,
) {

    suspend operator fun invoke(): AnnouncementsData {
        return api.announcements()
    }
}
