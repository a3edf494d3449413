/*
 * Passes the current and new password field values to the API's password change call.
 */
package com.p2p.detska_sit.ui

import androidx.compose.runtime.MutableState
import com.p2p.detska_sit.api.ApiClient

internal suspend fun securityChangePassword(
    api: ApiClient,
    current: MutableState<String>,
    newPassword: MutableState<String>,
) {
    api.changePassword(current.value, newPassword.value)
}
