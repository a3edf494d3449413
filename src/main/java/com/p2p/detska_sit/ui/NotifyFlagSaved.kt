/*
 * Saves one boolean profile flag through runAction, hands any returned profile to the caller, then
 * publishes the outcome message.
 */
package com.p2p.detska_sit.ui

import androidx.compose.runtime.MutableState
import com.p2p.detska_sit.api.ApiClient
import com.p2p.detska_sit.api.Profile
import com.p2p.detska_sit.i18n.tr

/** Сохраняет флаг [key], обновляет профиль и всегда выставляет итоговое сообщение. */
suspend fun notifyFlagSaved(
    onProfileChange: (Profile) -> Unit,
    api: ApiClient,
    key: String,
    value: Boolean,
    messageState: MutableState<UiMessage?>,
) {
    val (updated, msg) = runAction(tr("Uloženo."), { updateFlag(api, key, value) })
    if (updated != null) onProfileChange(updated)
    // Written unconditionally, unlike notifyThemeSaved, so any earlier banner is replaced.
    messageState.value = msg
}
