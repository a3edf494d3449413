/*
 * Passes a ready JSON body to updateMe; being private, only this file can call it.
 */
package com.p2p.detska_sit.ui

import com.p2p.detska_sit.api.ApiClient
import com.p2p.detska_sit.api.Profile
import kotlinx.serialization.json.JsonObject

private suspend fun saveProfileBody(api: ApiClient, body: JsonObject): Profile =
    api.updateMe(body)
