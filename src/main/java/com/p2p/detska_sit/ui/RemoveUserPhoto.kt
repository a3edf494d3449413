/*
 * Asks the server to remove the user's photo by sending the update body {"removePhoto": true} for
 * that user's id.
 */
package com.p2p.detska_sit.ui

import com.p2p.detska_sit.api.AdminUser
import com.p2p.detska_sit.api.ApiClient
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

internal suspend fun removeUserPhoto(api: ApiClient, user: AdminUser) {
    val body = buildJsonObject { put("removePhoto", true) }
    api.updateUser(user.id, body)
}
