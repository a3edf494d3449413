/*
 * Fetches the allowed sites in one suspending API client call.
 */
package com.p2p.detska_sit.ui

import com.p2p.detska_sit.api.AllowedSites
import com.p2p.detska_sit.api.ApiClient

private suspend fun fetchAllowedSites(api: ApiClient): AllowedSites = api.allowedSites()
