/*
 * Reads the current code from the state, sends a friend request for it and returns the API's
 * result.
 */
package com.p2p.detska_sit.ui

import androidx.compose.runtime.MutableState
import com.p2p.detska_sit.api.ApiClient
import com.p2p.detska_sit.api.FriendRequestResult

suspend fun requestFriendResult(api: ApiClient, code: MutableState<String>): FriendRequestResult {
    return api.requestFriend(code.value)
}
