/*
 * Fetches the friends data straight from the API client, unchanged.
 */
package com.p2p.detska_sit.ui

import com.p2p.detska_sit.api.ApiClient
import com.p2p.detska_sit.api.FriendsData

suspend fun loadFriends(api: ApiClient): FriendsData {
    return api.friends()
}
