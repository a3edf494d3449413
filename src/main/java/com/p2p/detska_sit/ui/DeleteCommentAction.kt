/*
 * Returns a suspend lambda that deletes the comment by id only when invoked; its result is
 * discarded.
 */
package com.p2p.detska_sit.ui

import com.p2p.detska_sit.api.ApiClient
import com.p2p.detska_sit.api.WallComment

internal fun deleteCommentAction(
    api: ApiClient,
    comment: WallComment,
): suspend () -> Unit = {
    api.deleteComment(comment.id)
}
