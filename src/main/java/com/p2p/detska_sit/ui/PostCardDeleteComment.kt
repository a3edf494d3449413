/*
 * Deletes a comment through the API and passes on the action's message; only a non-null result
 * removes the comment from the shared list.
 */
package com.p2p.detska_sit.ui

import androidx.compose.runtime.MutableState

import com.p2p.detska_sit.api.ApiClient
import com.p2p.detska_sit.api.WallComment

suspend fun postCardDeleteComment(
    onMessage: (UiMessage?) -> Unit,
    api: ApiClient,
    comment: WallComment,
    comments: MutableState<List<WallComment>>,
) {
    val (r, msg) = runAction(null) { api.deleteComment(comment.id) }
    onMessage(msg)
    // Assigning a new filtered list updates the state, dropping every entry with that id.
    if (r != null) comments.value = comments.value.filter { it.id != comment.id }
}
