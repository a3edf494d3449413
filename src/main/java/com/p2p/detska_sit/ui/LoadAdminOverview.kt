/*
 * Fetches the admin overview from the API and returns it unchanged.
 */
package com.p2p.detska_sit.ui

import com.p2p.detska_sit.api.AdminOverview
import com.p2p.detska_sit.api.ApiClient

internal suspend fun loadAdminOverview(api: ApiClient): AdminOverview = api.adminOverview()
