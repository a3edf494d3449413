/*
 * Applies a moderation action to one entry with the note typed for it, then shows the outcome
 * message and bumps reload only on success.
 */
package com.p2p.detska_sit.ui

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateMap

import com.p2p.detska_sit.api.ApiClient
import com.p2p.detska_sit.api.ModerationEntry

internal suspend fun moderationAct(
    ok: String,
    api: ApiClient,
    item: ModerationEntry,
    action: String,
    notes: SnapshotStateMap<String, String>,
    message: MutableState<UiMessage?>,
    reload: MutableState<Int>,
) {
    val (r, msg) = runAction(ok) {
        // An entry with no note sends an empty string.
        api.moderate(item.id, action, notes[item.id].orEmpty())
    }
    message.value = msg
    if (r != null) reload.value++
}
