/*
 * Reports one chat message through the family or the ordinary endpoint, then shows the outcome as
 * a notice and clears the report target.
 */
package com.p2p.detska_sit.ui

import androidx.compose.runtime.MutableState

import com.p2p.detska_sit.api.ApiClient
import com.p2p.detska_sit.api.ChatMessage

suspend fun chatPaneReport(
    family: Boolean,
    api: ApiClient,
    message: ChatMessage,
    notice: MutableState<UiMessage?>,
    reportTarget: MutableState<ChatMessage?>,
) {
    val (r, msg) = runAction(null) {
        when (family) {
            true -> api.reportFamilyMessage(message.id)
            false -> api.reportMessage(message.id)
        }
    }
    // A non-null result is wrapped as the notice; otherwise the second value from runAction is
    // shown.
    notice.value = r?.let { UiMessage(it) } ?: msg
    reportTarget.value = null
}
