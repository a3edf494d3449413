/*
 * Loads a school's help contacts into list state through runAction, passing no success text.
 */
package com.p2p.detska_sit.ui

import androidx.compose.runtime.MutableState

import com.p2p.detska_sit.api.ApiClient
import com.p2p.detska_sit.api.HelpContact

internal suspend fun loadHelpContactsInto(
    api: ApiClient,
    schoolId: String,
    list: MutableState<List<HelpContact>>,
    message: MutableState<UiMessage?>,
) {
    val (result, msg) = runAction(null, { loadHelpContacts(api, schoolId) })
    // With no result the list becomes empty instead of keeping old entries.
    list.value = result ?: emptyList()
    // An earlier message stays when this load yields none.
    if (msg != null) message.value = msg
}
