/*
 * Uploads a picked image as the avatar; being private, it is callable only inside this file.
 */
package com.p2p.detska_sit.ui

import com.p2p.detska_sit.api.ApiClient
import com.p2p.detska_sit.api.Profile
import com.p2p.detska_sit.platform.PickedImage

private suspend fun uploadProfilePhoto(api: ApiClient, image: PickedImage): Profile =
    api.uploadAvatar(image)
