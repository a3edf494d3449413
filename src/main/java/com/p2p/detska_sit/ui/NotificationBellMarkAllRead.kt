/*
 * Marks all notifications read by passing a null id list, then reloads the bell even if marking
 * fails.
 */
package com.p2p.detska_sit.ui

import androidx.compose.runtime.MutableState
import com.p2p.detska_sit.api.ApiClient
import com.p2p.detska_sit.api.BellData

suspend fun markAllNotificationsReadAndReload(api: ApiClient, bell: MutableState<BellData?>) {
    runCatching { api.markNotificationsRead(null) }
    notificationBellLoad(api, bell)
}
