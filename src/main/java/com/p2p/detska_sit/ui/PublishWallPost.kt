package com.p2p.detska_sit.ui

import androidx.compose.runtime.MutableState
import com.p2p.detska_sit.api.ApiClient
import com.p2p.detska_sit.api.LinkPreview
import com.p2p.detska_sit.api.WallGroup
import com.p2p.detska_sit.platform.PickedImage
import kotlinx.coroutines.delay

// Posts to the wall; when a link was attached, reloads once more after a delay
// so the link preview can show up.
internal suspend fun publishWallPost(
    link: String?,
    publishing: MutableState<Boolean>,
    api: ApiClient,
    group: WallGroup,
    text: MutableState<String>,
    image: MutableState<PickedImage?>,
    message: MutableState<UiMessage?>,
    preview: MutableState<LinkPreview?>,
    reload: MutableState<Int>
) {
    publishing.value = true
    val (r, msg) = runAction(null) {
        api.postToWall(
            groupId = group.id,
            text = text.value.trim().ifEmpty { null },
            image = image.value
        )
    }
    publishing.value = false
    message.value = msg
    // On failure the draft text, image and preview are left in place, so the post can be retried.
    if (r == null) return
    val hadLink = link != null
    text.value = ""
    image.value = null
    preview.value = null
    // Incrementing rather than setting a value means every publish triggers a fresh load.
    reload.value++
    if (hadLink) {
        delay(4000)
        reload.value++
    }
}
