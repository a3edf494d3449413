package com.p2p.detska_sit.ui

import androidx.compose.runtime.MutableState
import com.p2p.detska_sit.api.ApiClient
import com.p2p.detska_sit.api.TimetableEntryRow
import com.p2p.detska_sit.api.TimetableImportResult
import com.p2p.detska_sit.i18n.tr
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.serialization.json.JsonObject

// Part 4 of 8 of the top-level functions of the timetable edit screen.
// This part holds the import run of the timetable import card and the handlers for
// group selection, entry saving, editing, deleting and adding entries to a group.
// Members used here but declared in other parts:
//   private fun act(scope: CoroutineScope, message: MutableState<UiMessage>, reload: MutableState<Int>, ok: String, action: suspend () -> Unit): Job
// --- Řízení Dialog pro import Rozvrhu ---
private fun runTimetableImport(
    scope: CoroutineScope,
    onImported: () -> Unit,
    api: ApiClient,
    schoolIdState: MutableState<String>,
    textState: MutableState<String>,
    resultState: MutableState<TimetableImportResult?>,
    messageState: MutableState<UiMessage?>,
    apply: Boolean
): Job = scope.launch {
    val (r, m) = runAction(null) {
        api.importTimetable(schoolIdState.value, textState.value, apply)
    }
    // Both are set on every run, so a failed run replaces the previous result.
    resultState.value = r
    messageState.value = m
    // A successful applied import clears the input and notifies the caller.
    if (r?.applied == true) {
        // A null result or an import not applied keeps the text, so the same input can be run
        // again.
        textState.value = ""
        onImported()
    }
}

/**
 * --- Obslužné metody a Karty spuštěné operace ---
 */

private fun onGroupPicked(
    groupId: MutableState<String>,
    detail: MutableState<TimetableDetail?>,
    editing: MutableState<String?>,
    it: String
) {
    groupId.value = it
    // Clearing the loaded detail and any open edit keeps entries of the previous group from being
    // shown or edited under the new one.
    detail.value = null
    editing.value = null
}

private fun onEntrySaved(
    api: ApiClient,
    entry: TimetableEntryRow,
    editing: MutableState<String?>,
    scope: CoroutineScope,
    message: MutableState<UiMessage?>,
    reload: MutableState<Int>,
    body: JsonObject,
    ok: String
) {
    act(scope, message, reload, ok) {
        api.updateTimetableEntry(entry.id, body)
        // Runs only after the update call returns, so if it throws, the editor stays open with its
        // input.
        editing.value = null
    }
}

private fun startEditing(entry: TimetableEntryRow, editing: MutableState<String?>) {
    editing.value = entry.id
}

private fun onEntryDelete(
    entry: TimetableEntryRow,
    api: ApiClient,
    scope: CoroutineScope,
    message: MutableState<UiMessage?>,
    reload: MutableState<Int>
) {
    act(
        scope,
        message,
        reload,
        tr("Smazáno: {1}.", entry.subject)
    ) {
        api.deleteTimetableEntry(entry.id)
    }
}

private fun onGroupSaved(
    api: ApiClient,
    groupId: String,
    scope: CoroutineScope,
    message: MutableState<UiMessage?>,
    reload: MutableState<Int>,
    body: JsonObject,
    ok: String
) {
    act(scope, message, reload, ok) {
        api.addTimetableEntry(groupId, body)
    }
}
