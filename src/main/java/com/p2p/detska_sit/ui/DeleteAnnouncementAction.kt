/*
 * Sends a delete request for the given announcement's id through ApiClient, with no message or
 * state handling.
 */
package com.p2p.detska_sit.ui

import com.p2p.detska_sit.api.Announcement
import com.p2p.detska_sit.api.ApiClient

internal class DeleteAnnouncementAction(
    private val api: ApiClient,
    private val announcement: Announcement,
) {

    suspend operator fun invoke() {
        api.deleteAnnouncement(announcement.id)
    }
}
