/*
 * Sends the phrase (trimmed of surrounding whitespace), category and exception flag from Compose
 * state to the server as a new term.
 */
package com.p2p.detska_sit.ui

import androidx.compose.runtime.MutableState
import com.p2p.detska_sit.api.ApiClient
import kotlin.text.trim

internal suspend fun addTermFromFields(
    api: ApiClient,
    phraseState: MutableState<String>,
    categoryState: MutableState<String>,
    exceptionState: MutableState<Boolean>,
): String = api.addTerm(phraseState.value.trim(), categoryState.value, exceptionState.value)
