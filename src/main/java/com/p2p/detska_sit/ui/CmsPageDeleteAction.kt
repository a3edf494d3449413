package com.p2p.detska_sit.ui

import androidx.compose.runtime.MutableState

import com.p2p.detska_sit.api.ApiClient

// Deletes the page; on success calls onDone, otherwise shows the error message.
internal suspend fun runDeleteCmsPage(
    onDone: () -> Unit, api: ApiClient, pageId: String,
    message: MutableState<UiMessage?>,
) {
    val (ok, msg) = runAction(null) { deleteCmsPage(api, pageId) }
    // A non-null result marks success; otherwise msg holds the error to show.
    if (ok != null) onDone() else message.value = msg
}
