package com.p2p.detska_sit.ui

import androidx.compose.runtime.MutableState

/**
 * Body of `SchoolDetailScreen`'s act() helper: runs the action with a success
 * message, shows the resulting message and on success bumps the reload counter
 * so the school is loaded again.
 */
suspend fun schoolDetailActRun(
    success: String,
    action: suspend () -> Unit,
    message: MutableState<UiMessage?>,
    reload: MutableState<Int>,
) {
    val (ok, msg) = runAction(success) { action() }
    message.value = msg
    // The message is shown either way, but only a non-null ok bumps the counter, so a failed
    // action never reloads.
    if (ok != null) reload.value = reload.value + 1
}
