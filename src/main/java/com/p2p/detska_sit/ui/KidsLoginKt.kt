package com.p2p.detska_sit.ui

import androidx.compose.runtime.MutableState
import com.p2p.detska_sit.api.ApiClient
import com.p2p.detska_sit.api.KidsClass

/** Reads the stored code. `loaded` is true iff no error message came back. */
private suspend fun loadClassCodeRow(
    api: ApiClient,
    groupId: String,
    code: MutableState<String?>,
    loaded: MutableState<Boolean>,
    message: MutableState<UiMessage?>,
) {
    val (r, msg) = runAction(null) { api.classCode(groupId) }
    code.value = r
    loaded.value = msg == null
    // The message is replaced on every read, so a read with no error clears any earlier one.
    message.value = msg
}

/** Creates a new code; the current one is kept when none comes back. */
private suspend fun createClassCodeRowOnLoad(
    api: ApiClient,
    groupId: String,
    code: MutableState<String?>,
    message: MutableState<UiMessage?>,
) {
    val (r, msg) = runAction(null) { api.newClassCode(groupId) }
    if (r != null) code.value = r
    // Assigned even when null, so a call with no error clears the previous message.
    message.value = msg
}

/** Creates a new code and shows whatever came back, even nothing. Leaves `loaded` alone. */
private suspend fun createClassCodeRow(
    api: ApiClient,
    groupId: String,
    code: MutableState<String?>,
    message: MutableState<UiMessage?>,
) {
    val (r, msg) = runAction(null) { api.newClassCode(groupId) }
    code.value = r
    message.value = msg
}

/** Looks up the class for the entered code; `message` keeps only the text of the error. */
private suspend fun loadKidsClass(
    api: ApiClient,
    code: MutableState<String>,
    cls: MutableState<KidsClass?>,
    message: MutableState<String?>,
) {
    // The entered code is read once here; edits made during the call do not change this lookup.
    val (r, msg) = runAction(null) { api.kidsClass(code.value) }
    // Overwritten even with null, so a class found for an earlier code never stays shown.
    cls.value = r
    message.value = msg?.text
}
