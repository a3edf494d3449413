/*
 * Fetches the children's or group posts older than the last shown one, appends them to the list
 * and updates the more flag, or sets the message if nothing came back.
 */
package com.p2p.detska_sit.ui

import androidx.compose.runtime.MutableState
import com.p2p.detska_sit.api.ApiClient
import com.p2p.detska_sit.api.WallPost

internal suspend fun loadMorePosts(
    list: List<WallPost>,
    children: Boolean,
    api: ApiClient,
    groupId: MutableState<String?>,
    posts: MutableState<List<WallPost>?>,
    more: MutableState<Boolean>,
    message: MutableState<UiMessage?>
) {
    // An empty list returns without fetching.
    val before = list.lastOrNull()?.createdAt ?: return
    val (r, msg) = runAction(null) {
        if (children) api.childrenPosts(before)
        else api.groupPosts(groupId.value!!, before)
    }
    if (r != null) {
        posts.value = list + r.posts
        more.value = r.more
    } else message.value = msg
}
