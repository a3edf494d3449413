package com.p2p.detska_sit.ui

import com.p2p.detska_sit.api.ApiClient
import com.p2p.detska_sit.api.Profile
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

/** Сохраняет выбранную тему через updateMe. */
suspend fun updateTheme(api: ApiClient, key: String): Profile =
    api.updateMe(buildJsonObject { put("theme", key) })
