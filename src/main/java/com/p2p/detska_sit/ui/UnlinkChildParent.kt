package com.p2p.detska_sit.ui

import com.p2p.detska_sit.api.AdminUser
import com.p2p.detska_sit.api.ApiClient

/**
 * Unlinks the shown child from one of its parents: parentId first, the child's id second.
 */
internal suspend fun unlinkChildParent(api: ApiClient, user: AdminUser, parentId: String) {
    api.unlinkParent(parentId, user.id)
}
