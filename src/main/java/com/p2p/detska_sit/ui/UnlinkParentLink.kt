/*
 * Removes a parent-child link, either from a ParentLink's two ids or from a parent id plus an
 * AdminUser's id as the child.
 */
package com.p2p.detska_sit.ui

import com.p2p.detska_sit.api.ApiClient
import com.p2p.detska_sit.api.ParentLink
import com.p2p.detska_sit.api.AdminUser

suspend fun unlinkParentLink(api: ApiClient, link: ParentLink) {
    api.unlinkParent(link.parentId, link.childId)
}

internal suspend fun unlinkParentLink(api: ApiClient, parentId: String, user: AdminUser) {
    api.unlinkParent(parentId, user.id)
}
