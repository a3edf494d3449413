package com.p2p.detska_sit.ui

import com.p2p.detska_sit.api.ApiClient
import com.p2p.detska_sit.api.Profile
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

/** Сохраняет флаг weekendQuiet в профиле через updateMe. */
suspend fun updateWeekendQuiet(api: ApiClient, value: Boolean): Profile =
    api.updateMe(buildJsonObject { put("weekendQuiet", value) })
