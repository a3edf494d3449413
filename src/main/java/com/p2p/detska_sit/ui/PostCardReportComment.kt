/*
 * Reports a comment to the API under the "COMMENT" type and shows the returned string as the
 * message.
 */
package com.p2p.detska_sit.ui

import com.p2p.detska_sit.api.ApiClient
import com.p2p.detska_sit.api.WallComment

suspend fun postCardReportComment(
    onMessage: (UiMessage?) -> Unit,
    api: ApiClient,
    comment: WallComment,
) {
    val (r, msg) = runAction(null) { reportCommentAction(api, comment) }
    // A null result falls back to the message from runAction.
    onMessage(if (r != null) UiMessage(r) else msg)
}

private suspend fun reportCommentAction(api: ApiClient, comment: WallComment): String =
    api.report("COMMENT", comment.id)
