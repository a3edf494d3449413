package com.p2p.detska_sit.ui

import androidx.compose.runtime.MutableState
import com.p2p.detska_sit.api.ApiClient
import com.p2p.detska_sit.i18n.tr

// Rodič dítěti nastaví nové heslo; po úspěchu se pole s heslem vyprázdní
suspend fun changeChildPassword(
    childName: String,
    api: ApiClient,
    childId: String,
    password: MutableState<String>,
    message: MutableState<UiMessage?>,
) {
    val (r, msg) = runAction(tr("Heslo pro {1} je změněné. Řekni ho dítěti.", childName)) {
        api.setChildPassword(childId, password.value)
    }
    message.value = msg
    // Cleared only on a non-null result, so after a failure the typed password stays for another
    // try.
    if (r != null) password.value = ""
}
