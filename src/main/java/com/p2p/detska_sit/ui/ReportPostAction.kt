package com.p2p.detska_sit.ui

import com.p2p.detska_sit.api.ApiClient
import com.p2p.detska_sit.api.WallPost

// Shows the server's reply text on success, otherwise the failure message.
internal suspend fun reportPostAction(
    onMessage: (UiMessage?) -> Unit,
    api: ApiClient,
    post: WallPost,
) {
    val (r, msg) = runAction(null) {
        api.report("POST", post.id)
    }
    // On success msg is dropped and only the server's reply is shown.
    onMessage(if (r != null) UiMessage(r) else msg)
}
