/*
 * Removes the user from the group by their two ids, without touching any UI state.
 */
package com.p2p.detska_sit.ui

import com.p2p.detska_sit.api.AdminGroup
import com.p2p.detska_sit.api.AdminUser
import com.p2p.detska_sit.api.ApiClient

internal suspend fun removeGroupMember(api: ApiClient, group: AdminGroup, user: AdminUser) {
    api.removeMember(group.id, user.id)
}
