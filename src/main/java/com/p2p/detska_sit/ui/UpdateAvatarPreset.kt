/*
 * Sends the chosen preset key as the only field of a profile update and returns the resulting
 * Profile.
 */
package com.p2p.detska_sit.ui

import com.p2p.detska_sit.api.ApiClient
import com.p2p.detska_sit.api.Profile
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

suspend fun updateAvatarPreset(
    api: ApiClient,
    key: String,
): Profile {
    val body = buildJsonObject {
        put("avatarPreset", key)
    }
    return api.updateMe(body)
}
