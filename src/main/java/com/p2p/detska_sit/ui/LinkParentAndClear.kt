/*
 * Links a parent to a child through the API, then clears the Compose state used to pick them; one
 * overload takes both ids, the other takes a parent login and the child user.
 */
package com.p2p.detska_sit.ui

import androidx.compose.runtime.MutableState
import com.p2p.detska_sit.api.ApiClient
import com.p2p.detska_sit.api.AdminUser

internal suspend fun linkParentAndClear(
    api: ApiClient,
    parentId: String,
    childId: String,
    selectedParentId: MutableState<String?>,
    selectedChildId: MutableState<String?>
) {
    api.linkParent(parentId, childId)
    selectedParentId.value = null
    selectedChildId.value = null
}

internal suspend fun linkParentAndClear(
    api: ApiClient,
    login: String,
    user: AdminUser,
    parentLoginState: MutableState<String>
) {
    api.linkParentByLogin(login, user.id)
    parentLoginState.value = ""
}
