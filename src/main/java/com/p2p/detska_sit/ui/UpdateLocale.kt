package com.p2p.detska_sit.ui

import com.p2p.detska_sit.api.ApiClient
import com.p2p.detska_sit.api.Profile
import com.p2p.detska_sit.i18n.AppLocale
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

/** Сохраняет язык интерфейса ([AppLocale]) через updateMe. */
suspend fun updateLocale(api: ApiClient, locale: AppLocale): Profile =
    api.updateMe(buildJsonObject { put("locale", locale.code) })
