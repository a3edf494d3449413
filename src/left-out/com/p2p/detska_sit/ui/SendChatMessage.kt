/*
 * Sends the text state's value to the family chat, returning Unit, or to peerId, returning that
 * call's result.
 */
package com.p2p.detska_sit.ui

import androidx.compose.runtime.MutableState

import com.p2p.detska_sit.api.ApiClient

suspend fun sendChatMessage(
    api: ApiClient,
    peerId: String,
    family: Boolean,
    textState: MutableState<String>,
): Any? = if (family) {
    api.sendFamilyMessage(textState.value)
    Unit
} else {
    api.sendMessage(
        peerId,
        textState.value,
    )
}
