package com.p2p.detska_sit.ui

import com.p2p.detska_sit.api.ApiClient
import com.p2p.detska_sit.api.Profile
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

/** Сохраняет логический флаг профиля с ключом [key] через updateMe. */
suspend fun updateFlag(api: ApiClient, key: String, value: Boolean): Profile =
    api.updateMe(buildJsonObject { put(key, value) })
