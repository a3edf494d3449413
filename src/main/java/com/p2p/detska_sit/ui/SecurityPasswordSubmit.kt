/*
 * Runs the password change with a fixed success text, stores the resulting message, and clears all
 * three fields on success.
 */
package com.p2p.detska_sit.ui

import androidx.compose.runtime.MutableState
import com.p2p.detska_sit.api.ApiClient
import com.p2p.detska_sit.i18n.tr

internal suspend fun securityPasswordSubmit(
    api: ApiClient,
    current: MutableState<String>,
    newPassword: MutableState<String>,
    message: MutableState<UiMessage?>,
    confirm: MutableState<String>,
) {
    // The block yields Unit, so a non-null first value marks success.
    val (success, msg) = runAction(tr("Heslo bylo změněno.")) {
        securityChangePassword(api, current, newPassword)
    }
    message.value = msg
    // Clear the form only after a successful change
    if (success != null) {
        current.value = ""
        newPassword.value = ""
        confirm.value = ""
    }
}
