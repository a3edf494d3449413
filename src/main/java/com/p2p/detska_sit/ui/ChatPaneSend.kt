/*
 * Sends the draft to a peer through the family or ordinary endpoint; only a successful send clears
 * the draft, reloads the thread and calls onChanged.
 */
package com.p2p.detska_sit.ui

import androidx.compose.runtime.MutableState

import com.p2p.detska_sit.api.ApiClient
import com.p2p.detska_sit.api.MessageThread

suspend fun chatPaneSend(
    onChanged: () -> Unit,
    sending: MutableState<Boolean>,
    family: Boolean,
    api: ApiClient,
    peerId: String,
    text: MutableState<String>,
    notice: MutableState<UiMessage?>,
    thread: MutableState<MessageThread?>,
) {
    sending.value = true
    val (sent, failed) = runAction(null) {
        when (family) {
            true -> api.sendFamilyMessage(peerId, text.value)
            false -> api.sendMessage(peerId, text.value)
        }
    }
    // Reset before the failure check, so the sending flag is cleared on both paths.
    sending.value = false
    // On failure the draft text is kept for another try and the thread is not reloaded.
    if (sent == null) {
        notice.value = failed
        return
    }
    text.value = ""
    notice.value = null
    // Перечитываем ленту; при ошибке остаётся прежняя
    thread.value = runCatching {
        when (family) {
            true -> api.familyMessages(peerId)
            false -> api.messages(peerId)
        }
    }.getOrNull() ?: thread.value
    onChanged()
}
