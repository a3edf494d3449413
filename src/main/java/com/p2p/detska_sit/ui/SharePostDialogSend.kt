/*
 * Shares a post to the given target with the trimmed note text.
 */
package com.p2p.detska_sit.ui

import androidx.compose.runtime.MutableState
import com.p2p.detska_sit.api.ApiClient

suspend fun sendSharedPost(api: ApiClient, target: String, postId: String, note: MutableState<String>) {
    api.sharePost(target, postId, note.value.trim())
}
