/*
 * Passes the child ID and picture list unchanged to the API client's picture-password call.
 */
package com.p2p.detska_sit.ui

import com.p2p.detska_sit.api.ApiClient

suspend fun savePicturePassword(api: ApiClient, childId: String, pictures: List<String>) {
    api.setPicturePassword(childId, pictures)
}
