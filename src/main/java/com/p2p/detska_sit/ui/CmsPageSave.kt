/*
 * Turns the page editor's form state into one JSON body and sends it with the page id through the
 * API client's save call, returning its result. Each field is read from its state when the call
 * runs, and the block list is sent as HTML.
 */
package com.p2p.detska_sit.ui

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList

import com.p2p.detska_sit.api.ApiClient
import com.p2p.detska_sit.api.CmsSaved

import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

// Save the page form back to the API and return the saved page.
internal suspend fun saveCmsPage(
    api: ApiClient, pageId: String,
    blocks: SnapshotStateList<EditBlock>,
    title: MutableState<String>, slug: MutableState<String>,
    visibility: MutableState<String>, published: MutableState<Boolean>,
    showInMenu: MutableState<Boolean>, sortOrder: MutableState<String>,
    audience: MutableState<List<String>>,
    inHeader: MutableState<Boolean>, inSidebar: MutableState<Boolean>,
): CmsSaved {
    val body = buildJsonObject {
        put("title", title.value)
        put("slug", slug.value)
        put("content", blocks.editBlocksToHtml())
        put("visibility", visibility.value)
        put("published", published.value)
        put("showInMenu", showInMenu.value)
        // Text that is not a whole number, such as "" or "3a", is sent as 0, while "7" is sent as
        // 7.
        put("sortOrder", sortOrder.value.toIntOrNull() ?: 0)
        // An empty audience list is sent as [].
        put("audience", JsonArray(audience.value.map { JsonPrimitive(it) }))
        put("inHeader", inHeader.value)
        put("inSidebar", inSidebar.value)
    }
    // Nothing here catches a failing save, so any exception reaches the caller.
    return api.cmsSave(pageId, body)
}
