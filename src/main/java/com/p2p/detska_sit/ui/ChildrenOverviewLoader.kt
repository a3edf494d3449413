/*
 * Fetches the children overview list by handing off directly to the API client, so it must be
 * called from a coroutine.
 */
package com.p2p.detska_sit.ui

import com.p2p.detska_sit.api.ApiClient
import com.p2p.detska_sit.api.ChildOverview

suspend fun loadChildrenOverview(api: ApiClient): List<ChildOverview> = api.children()
