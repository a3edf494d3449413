/*
 * Sends the chosen locale as the only field of a profile update through runAction, and hands any
 * returned profile to the caller's callback.
 */
package com.p2p.detska_sit.ui

import androidx.compose.runtime.MutableState
import com.p2p.detska_sit.api.ApiClient
import com.p2p.detska_sit.api.Profile
import com.p2p.detska_sit.i18n.AppLocale
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

suspend fun privacyTabProfileUpdate(
    onProfileChange: (Profile) -> Unit,
    api: ApiClient,
    locale: AppLocale,
    message: MutableState<UiMessage?>,
) {
    // runAction gets null as its first argument here, unlike saveProfileForm's text.
    val (updated, msg) = runAction<Profile?>(null) { api.updateMe(buildPrivacyUpdateBody(locale)) }
    if (updated != null) {
        onProfileChange(updated)
    }
    // The message state is written only when msg is non-null, so an earlier message otherwise
    // stays shown.
    msg?.let { message.value = it }
}

/** The update body for a language choice: the locale's code only. */
fun buildPrivacyUpdateBody(locale: AppLocale): JsonObject = buildJsonObject { put("locale", locale.code) }
