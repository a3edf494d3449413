package com.p2p.detska_sit.ui

import androidx.compose.runtime.MutableState
import com.p2p.detska_sit.api.ApiClient
import com.p2p.detska_sit.api.WallComment
import com.p2p.detska_sit.api.WallPost

// Appends the new comment and clears the input on success; otherwise reports the failure message.
internal suspend fun addPostComment(
    onMessage: (UiMessage?) -> Unit,
    api: ApiClient,
    post: WallPost,
    text: MutableState<String>,
    comments: MutableState<List<WallComment>>,
) {
    // The trimmed text is sent, but the field keeps its raw value until the comment is added.
    val (c, msg) = runAction(null) {
        api.addComment(post.id, text.value.trim())
    }
    if (c != null) {
        // Assigns a new list rather than mutating the old one, so observers see the change.
        comments.value = comments.value + c
        text.value = ""
    } else {
        onMessage(msg)
    }
}
