/*
 * Sends a friend request for the entered code through runAction; a non-null result shows its own
 * message, clears the form and reloads, otherwise runAction's message is shown.
 */
package com.p2p.detska_sit.ui

import androidx.compose.runtime.MutableState
import com.p2p.detska_sit.api.ApiClient
import com.p2p.detska_sit.api.FriendPreview

suspend fun requestChildFriend(
    setMessage: (UiMessage?) -> Unit,
    reload: () -> Unit,
    api: ApiClient,
    code: MutableState<String>,
    preview: MutableState<FriendPreview?>
) {
    val (r, msg) = runAction(null) { requestFriendResult(api, code) }
    if (r != null) {
        setMessage(UiMessage(r.message))
        // Emptying both code and preview resets the form for the next code.
        code.value = ""
        preview.value = null
        reload()
    } else {
        setMessage(msg)
    }
}
