/*
 * Deletes one announcement through DeleteAnnouncementAction inside runAction. It then stores the
 * returned message in messageState and, when the result's first element is non-null, increments
 * reloadState.
 */
package com.p2p.detska_sit.ui

import androidx.compose.runtime.MutableState

import com.p2p.detska_sit.api.Announcement
import com.p2p.detska_sit.api.ApiClient
import com.p2p.detska_sit.i18n.tr

internal class DeleteAnnouncement(
    private val api: ApiClient,
    private val announcement: Announcement,
    private val messageState: MutableState<UiMessage?>,
    private val reloadState: MutableState<Int>,
) {

    suspend operator fun invoke() {
        val result = runAction(tr("Oznámení bylo smazáno.")) {
            DeleteAnnouncementAction(
                api = api,
                announcement = announcement,
            )()
        }
        messageState.value = result.second
        result.first?.let {
            // Incrementing gives a new value on each success, so repeated deletes still change the
            // state.
            reloadState.value = reloadState.value + 1
        }
    }
}
