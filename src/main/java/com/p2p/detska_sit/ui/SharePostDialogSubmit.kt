/*
 * Runs the share through runAction with a translated success text and passes only the returned
 * message to onDone.
 */
package com.p2p.detska_sit.ui

import androidx.compose.runtime.MutableState
import com.p2p.detska_sit.api.ApiClient
import com.p2p.detska_sit.i18n.tr

suspend fun submitSharedPost(
    api: ApiClient,
    target: String,
    postId: String,
    note: MutableState<String>,
    onDone: (UiMessage?) -> Unit,
) {
    val (_, msg) = com.p2p.detska_sit.ui.runAction(tr("Příspěvek je odeslaný.")) {
        sendSharedPost(api, target, postId, note)
    }
    onDone(msg)
}
