package com.p2p.detska_sit.ui

import com.p2p.detska_sit.api.ApiClient
import com.p2p.detska_sit.api.WallPost

// The message is always shown; the removal callback only runs when the delete succeeded.
internal suspend fun deletePostAction(
    onMessage: (UiMessage?) -> Unit,
    onRemoved: () -> Unit,
    api: ApiClient,
    post: WallPost,
) {
    val (r, msg) = runAction(null) {
        api.deletePost(post.id)
    }
    onMessage(msg)
    // Only whether the result is non-null matters; its value is unused.
    if (r != null) {
        onRemoved()
    }
}
