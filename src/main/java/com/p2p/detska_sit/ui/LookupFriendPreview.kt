/*
 * Reads the current code from the state and asks the API for that code's friend preview.
 */
package com.p2p.detska_sit.ui

import androidx.compose.runtime.MutableState
import com.p2p.detska_sit.api.ApiClient
import com.p2p.detska_sit.api.FriendPreview

suspend fun lookupFriendPreview(api: ApiClient, code: MutableState<String>): FriendPreview {
    return api.lookupFriend(code.value)
}
