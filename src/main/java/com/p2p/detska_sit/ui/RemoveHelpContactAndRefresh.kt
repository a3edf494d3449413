/*
 * Deletes a help contact through runAction and shows its message, bumping the reload counter only
 * on success.
 */
package com.p2p.detska_sit.ui

import androidx.compose.runtime.MutableState
import com.p2p.detska_sit.api.ApiClient
import com.p2p.detska_sit.api.HelpContact
import com.p2p.detska_sit.i18n.tr

suspend fun removeHelpContactAndRefresh(
    api: ApiClient, schoolId: String, contact: HelpContact,
    message: MutableState<UiMessage?>, reload: MutableState<Int>,
) {
    val (r, msg) = runAction(tr("Kontakt je odebraný.")) { api.deleteHelpContact(schoolId, contact.id) }
    message.value = msg
    // A null result means failure and leaves the counter alone: 3 stays 3, while success makes it
    // 4.
    if (r != null) reload.value = reload.value + 1
}
