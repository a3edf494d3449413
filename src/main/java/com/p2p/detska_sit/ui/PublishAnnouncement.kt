/*
 * Publishes an announcement built from the form states through PublishAnnouncementAction inside
 * runAction, and writes the returned message to messageState. When the result's first element is
 * non-null, it empties title and body and increments reloadState. The target is left as chosen, so
 * a follow-up post goes to the same place.
 */
package com.p2p.detska_sit.ui

import androidx.compose.runtime.MutableState

import com.p2p.detska_sit.api.ApiClient
import com.p2p.detska_sit.i18n.tr

internal class PublishAnnouncement(
    private val api: ApiClient,
    private val targetState: MutableState<String?>,
    private val titleState: MutableState<String>,
    private val bodyState: MutableState<String>,
    private val messageState: MutableState<UiMessage?>,
    private val reloadState: MutableState<Int>,
) {

    suspend operator fun invoke() {
        val result = runAction(tr("Oznámení je zveřejněné.")) {
            PublishAnnouncementAction(
                api = api,
                targetState = targetState,
                titleState = titleState,
                bodyState = bodyState,
            )()
        }
        messageState.value = result.second
        // On success clear the form and trigger a reload of the list
        result.first?.let {
            titleState.value = ""
            bodyState.value = ""
            reloadState.value = reloadState.value + 1
        }
    }
}
