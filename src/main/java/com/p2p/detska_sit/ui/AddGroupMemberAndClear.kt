/*
 * Adds a user to a group with a LEADER or MEMBER role, then resets addGroupState to null.
 */
package com.p2p.detska_sit.ui

import androidx.compose.runtime.MutableState
import com.p2p.detska_sit.api.AdminUser
import com.p2p.detska_sit.api.ApiClient

internal suspend fun addGroupMemberAndClear(
    api: ApiClient,
    groupId: String,
    user: AdminUser,
    student: Boolean,
    leaderState: MutableState<Boolean>,
    addGroupState: MutableState<String?>
) {
    // Students are always added as plain members
    api.addMember(groupId, user.id, if (!student && leaderState.value) "LEADER" else "MEMBER")
    // This line runs only if addMember returns normally, so a thrown exception leaves the state
    // set.
    addGroupState.value = null
}
