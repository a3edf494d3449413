/*
 * Marks one bell item read, then reloads the bell.
 */
package com.p2p.detska_sit.ui

import androidx.compose.runtime.MutableState
import com.p2p.detska_sit.api.ApiClient
import com.p2p.detska_sit.api.BellData
import com.p2p.detska_sit.api.BellItem

suspend fun markNotificationReadAndReload(item: BellItem, api: ApiClient, bell: MutableState<BellData?>) {
    // Already-read items skip the request, and a failed request is ignored so the reload still
    // runs.
    if (!item.read) runCatching { api.markNotificationsRead(listOf(item.id)) }
    notificationBellLoad(api, bell)
}
