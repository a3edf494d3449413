/*
 * Links a parent to a child by login, then resets the other login and child fields.
 */
package com.p2p.detska_sit.ui

import androidx.compose.runtime.MutableState
import com.p2p.detska_sit.api.ApiClient

suspend fun linkParentByLoginAndClear(
    api: ApiClient,
    login: String,
    child: String,
    otherLogin: MutableState<String>,
    otherChild: MutableState<String?>,
) {
    api.linkParentByLogin(login, child)
    // Skipped if linkParentByLogin throws, so the inputs stay filled.
    otherLogin.value = ""
    otherChild.value = null
}
