/*
 * Passes the user's username and the given login to linkParentByLogin, then resets linkChildState
 * to null.
 */
package com.p2p.detska_sit.ui

import androidx.compose.runtime.MutableState
import com.p2p.detska_sit.api.AdminUser
import com.p2p.detska_sit.api.ApiClient

internal suspend fun linkParentByUsername(
    api: ApiClient,
    user: AdminUser,
    login: String,
    linkChildState: MutableState<String?>
) {
    api.linkParentByLogin(user.username, login)
    linkChildState.value = null
}
