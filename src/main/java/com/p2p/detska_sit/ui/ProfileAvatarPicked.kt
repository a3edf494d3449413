/*
 * Uploads a picked image as the profile avatar and keeps busy set while the upload runs. Any
 * updated profile goes to the caller, and exactly one message is chosen for display.
 */
package com.p2p.detska_sit.ui

import androidx.compose.runtime.MutableState
import com.p2p.detska_sit.api.ApiClient
import com.p2p.detska_sit.api.Permissions
import com.p2p.detska_sit.api.Profile
import com.p2p.detska_sit.i18n.tr
import com.p2p.detska_sit.platform.PickedImage

suspend fun profileAvatarPicked(
    onProfileChange: (Profile) -> Unit,
    perms: Permissions,
    busy: MutableState<Boolean>,
    api: ApiClient,
    image: PickedImage,
    avatarMessage: MutableState<UiMessage?>,
) {
    busy.value = true
    val (updated, error) = runAction(null) { api.uploadAvatar(image) }
    busy.value = false
    updated?.let { onProfileChange(it) }
    // The branches are checked in order: a failed upload shows its error, moderator review takes
    // priority over the PHOTO_WITH_APPROVAL mode, and plain success is reported only when neither
    // applies.
    avatarMessage.value = when {
        updated == null -> error
        updated.photoInReview -> UiMessage(
            tr("Fotku teď zkontroluje moderátor. Do té doby se zobrazuje tvůj avatar."),
        )
        perms.avatarMode == "PHOTO_WITH_APPROVAL" -> UiMessage(
            tr("Fotka čeká na schválení rodičem. Do té doby se zobrazuje tvůj avatar."),
        )
        else -> UiMessage(tr("Profilová fotka nahrána."))
    }
}
