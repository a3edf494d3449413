package com.p2p.detska_sit.ui

import androidx.compose.runtime.MutableState

internal suspend fun actAndReload(
    success: String?,
    action: suspend () -> Unit,
    message: MutableState<UiMessage?>,
    reload: MutableState<Int>,
) {
    val (ok, msg) = runAction(success) { invokeAction(action) }
    // Always overwritten, so a null msg clears any earlier message.
    message.value = msg
    // bump the counter so the overview is reloaded after a successful action
    if (ok != null) reload.value = reload.value + 1
}
