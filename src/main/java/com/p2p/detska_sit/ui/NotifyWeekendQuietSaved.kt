/*
 * Saves the weekendQuiet flag through runAction with a success text, forwards a non-null profile,
 * then publishes the outcome.
 */
package com.p2p.detska_sit.ui

import androidx.compose.runtime.MutableState
import com.p2p.detska_sit.api.ApiClient
import com.p2p.detska_sit.api.Profile
import com.p2p.detska_sit.i18n.tr

/** Сохраняет weekendQuiet, обновляет профиль и всегда выставляет итоговое сообщение. */
suspend fun notifyWeekendQuietSaved(
    onProfileChange: (Profile) -> Unit,
    api: ApiClient,
    value: Boolean,
    messageState: MutableState<UiMessage?>,
) {
    val (updated, msg) = runAction(tr("Uloženo."), { updateWeekendQuiet(api, value) })
    // A null profile leaves the caller's state untouched; the message below is still written.
    if (updated != null) onProfileChange(updated)
    messageState.value = msg
}
