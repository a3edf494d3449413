/*
 * Fetches the wall groups from the API, returned unchanged.
 */
package com.p2p.detska_sit.ui

import com.p2p.detska_sit.api.ApiClient
import com.p2p.detska_sit.api.WallGroup

suspend fun loadWallGroups(api: ApiClient): List<WallGroup> = api.wallGroups()
