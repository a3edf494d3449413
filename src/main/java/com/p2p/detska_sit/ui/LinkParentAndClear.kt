package com.p2p.detska_sit.ui

import androidx.compose.runtime.MutableState
import com.p2p.detska_sit.api.ApiClient

internal suspend fun linkParentAndClear(
    api: ApiClient,
    parentId: String,
    childId: String,
    synchronizedParentId: MutableState<String?>,
    synchronizedChildId: MutableState<String?>
) {
    api.linkParent(parentId, childId)
    // Both selections are cleared only after linkParent returns. If it throws, both ids stay set.
    synchronizedParentId.value = null
    synchronizedChildId.value = null
}
