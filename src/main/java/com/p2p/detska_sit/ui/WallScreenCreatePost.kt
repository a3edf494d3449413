/*
 * Posts the group's wall entry with the text trimmed of outer whitespace and the optional picked
 * image.
 */
package com.p2p.detska_sit.ui

import androidx.compose.runtime.MutableState

import com.p2p.detska_sit.api.ApiClient
import com.p2p.detska_sit.api.WallGroup
import com.p2p.detska_sit.platform.PickedImage

suspend fun wallScreenCreatePost(
    api: ApiClient,
    group: WallGroup,
    text: MutableState<String>,
    image: MutableState<PickedImage?>,
) {
    // Both states are only read here and are not cleared.
    api.postToWall(group.id, text.value.trim(), image = image.value)
}
