package com.p2p.detska_sit.ui

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList

import com.p2p.detska_sit.api.ApiClient
import com.p2p.detska_sit.i18n.tr
import com.p2p.detska_sit.platform.PickedImage

// Upload a picked image and insert it where the cursor is (after the focused block, else at the
// end). A held upload inserts the image and flags that it awaits review.
internal suspend fun insertUploadedImage(
    blocks: SnapshotStateList<EditBlock>,
    busy: MutableState<Boolean>,
    api: ApiClient,
    pageId: String,
    image: PickedImage,
    focused: MutableState<EditBlock?>,
    message: MutableState<UiMessage?>,
) {
    // busy covers only the upload, not the insertion.
    busy.value = true
    val (uploaded, msg) = runAction(null) { uploadCmsImage(api, pageId, image) }
    busy.value = false
    if (uploaded != null) {
        // Focus at index 2 inserts at 3; a focused block no longer in the list gives -1 + 1, so
        // index 0.
        val at = focused.value?.let { blocks.indexOf(it) + 1 } ?: blocks.size
        // coerceIn keeps the index within 0..size.
        blocks.add(at.coerceIn(0, blocks.size), EditBlock(nextBlockId++, EditKind.Image, src = uploaded.url))
        if (uploaded.held) {
            message.value = UiMessage(
                tr("Obrázek teď zkontroluje moderátor. Ostatní ho uvidí, až ho schválí."))
        }
    } else {
        message.value = msg
    }
}
