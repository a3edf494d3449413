/*
 * Looks up a friend preview for the entered code through runAction and stores the result in
 * preview, which also overwrites any earlier preview; a message is shown only when one is
 * returned.
 */
package com.p2p.detska_sit.ui

import androidx.compose.runtime.MutableState
import com.p2p.detska_sit.api.ApiClient
import com.p2p.detska_sit.api.FriendPreview

suspend fun lookupChildFriend(
    setMessage: (UiMessage?) -> Unit,
    api: ApiClient,
    code: MutableState<String>,
    preview: MutableState<FriendPreview?>
) {
    val (r, msg) = runAction(null) { lookupFriendPreview(api, code) }
    preview.value = r
    if (msg != null) setMessage(msg)
}
