/*
 * Fetches the list of groups straight from the API client, unchanged.
 */
package com.p2p.detska_sit.ui

import com.p2p.detska_sit.api.ApiClient
import com.p2p.detska_sit.api.Group

suspend fun loadGroups(api: ApiClient): List<Group> {
    return api.groups()
}
