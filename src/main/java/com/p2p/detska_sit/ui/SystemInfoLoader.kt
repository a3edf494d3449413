/*
 * Fetches system info through one suspending API client call and returns the result as it is.
 */
package com.p2p.detska_sit.ui

import com.p2p.detska_sit.api.ApiClient
import com.p2p.detska_sit.api.SystemInfo

suspend fun loadSystemInfo(api: ApiClient): SystemInfo = api.systemInfo()
