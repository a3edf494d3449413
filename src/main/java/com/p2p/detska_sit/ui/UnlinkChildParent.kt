package com.p2p.detska_sit.ui

import com.p2p.detska_sit.api.AdminUser
import com.p2p.detska_sit.api.ApiClient

/**
 * Here the shown user's id goes first and parentId second.
 */
private suspend fun unlinkChildParent(api: ApiClient, user: AdminUser, parentId: String) {
    api.unlinkParent(user.id, parentId)
}
