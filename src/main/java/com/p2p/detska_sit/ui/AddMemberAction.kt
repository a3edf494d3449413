/*
 * Adds a user to an admin group with the role held in state, then clears the selected user.
 */
package com.p2p.detska_sit.ui

import androidx.compose.runtime.MutableState

import com.p2p.detska_sit.api.AdminGroup
import com.p2p.detska_sit.api.ApiClient

internal suspend fun addMemberAction(
    api: ApiClient,
    group: AdminGroup,
    id: String,
    role: MutableState<String>,
    userId: MutableState<String?>,
) {
    api.addMember(group.id, id, role.value)
    // Reached only if addMember returns normally, so a failed call keeps the selection.
    userId.value = null
}
