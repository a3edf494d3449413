package com.p2p.detska_sit.ui

import androidx.compose.runtime.MutableState
import com.p2p.detska_sit.api.ApiClient
import com.p2p.detska_sit.api.Profile

/** Сохраняет тему без сообщения об успехе; баннер меняется только если есть сообщение. */
suspend fun notifyThemeSaved(
    onProfileChange: (Profile) -> Unit,
    api: ApiClient,
    key: String,
    messageState: MutableState<UiMessage?>,
) {
    val (updated, msg) = runAction(null, { updateTheme(api, key) })
    if (updated != null) onProfileChange(updated)
    // No success text is passed above, so a null message keeps the current banner instead of
    // clearing it.
    if (msg != null) messageState.value = msg
}
