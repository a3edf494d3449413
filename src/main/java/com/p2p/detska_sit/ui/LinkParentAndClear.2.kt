package com.p2p.detska_sit.ui

import androidx.compose.runtime.MutableState
import com.p2p.detska_sit.api.AdminUser
import com.p2p.detska_sit.api.ApiClient

/**
 * The login field is emptied only after linkParentByLogin returns without throwing.
 */
private suspend fun linkParentAndClear(
    api: ApiClient,
    login: String,
    user: AdminUser,
    parentLoginState: MutableState<String>
) {
    api.linkParentByLogin(login, user.id)
    parentLoginState.value = ""
}
