/*
 * Adds a term from the form fields and shows the outcome, and only a successful add clears the
 * phrase and bumps the reload counter.
 */
package com.p2p.detska_sit.ui

import androidx.compose.runtime.MutableState
import com.p2p.detska_sit.api.ApiClient

internal suspend fun submitTerm(
    api: ApiClient,
    phraseState: MutableState<String>,
    categoryState: MutableState<String>,
    exceptionState: MutableState<Boolean>,
    messageState: MutableState<UiMessage?>,
    reloadState: MutableState<Int>,
) {
    val (ok, fail) =
        runAction(null) { addTermFromFields(api, phraseState, categoryState, exceptionState) }
    // A non-null success reply is wrapped as a message, and otherwise the failure value is shown.
    messageState.value = ok?.let { UiMessage(it) } ?: fail
    if (ok != null) {
        // Clear the input and trigger a reload of the list
        phraseState.value = ""
        reloadState.value = reloadState.value + 1
    }
}
