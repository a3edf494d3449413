/*
 * Sends the new password for the user and clears the field state holding it only once that call
 * returns.
 */
package com.p2p.detska_sit.ui

import com.p2p.detska_sit.api.AdminUser
import com.p2p.detska_sit.api.ApiClient

internal suspend fun changeChildPassword(
    api: ApiClient,
    user: AdminUser,
    password: String,
    passwordState: androidx.compose.runtime.MutableState<String>
) {
    api.setChildPassword(user.id, password)
    passwordState.value = ""
}
