package com.p2p.detska_sit.ui

import com.p2p.detska_sit.api.AdminUser
import com.p2p.detska_sit.api.ApiClient

/**
 * The parent id goes first and the shown user's id second in unlinkParent.
 */
private suspend fun unlinkParentLink(api: ApiClient, parentId: String, user: AdminUser) {
    api.unlinkParent(parentId, user.id)
}
