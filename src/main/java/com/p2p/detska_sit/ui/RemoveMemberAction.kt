/*
 * Removes a member from an admin group by group id and the member's user id.
 */
package com.p2p.detska_sit.ui

import com.p2p.detska_sit.api.AdminGroup
import com.p2p.detska_sit.api.AdminMember
import com.p2p.detska_sit.api.ApiClient

internal suspend fun removeMemberAction(api: ApiClient, group: AdminGroup, member: AdminMember) {
    api.removeMember(group.id, member.userId)
}
