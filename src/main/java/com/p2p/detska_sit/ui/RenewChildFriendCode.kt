/*
 * Asks the API to renew the friend code and returns nothing.
 */
package com.p2p.detska_sit.ui

import com.p2p.detska_sit.api.ApiClient

suspend fun renewChildFriendCode(api: ApiClient) {
    api.renewFriendCode()
}
