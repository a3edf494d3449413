/*
 * Adds a note through the API client, then empties the form states.
 */
package com.p2p.detska_sit.ui

import androidx.compose.runtime.MutableState
import com.p2p.detska_sit.api.ApiClient
import kotlin.time.Duration

internal suspend fun saveNoteAndReset(
    api: ApiClient,
    noteText: String,
    remindAtIso : String?,
    textState: MutableState<String>,
    remindState: MutableState<Duration?>,
    exactState: MutableState<PickedReminder?>
) {
    api.addNote(noteText, remindAtIso)
    // Reached only after addNote returns, so if it throws, the inputs stay as entered.
    textState.value = ""
    remindState.value = null
    exactState.value = null
}
