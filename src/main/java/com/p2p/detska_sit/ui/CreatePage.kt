package com.p2p.detska_sit.ui

import androidx.compose.runtime.MutableState
import com.p2p.detska_sit.api.ApiClient

// Создаёт страницу с заголовком newTitle и видимостью по умолчанию для current; возвращает id.
suspend fun createPage(
    api: ApiClient,
    owner: String,
    current: MutableState<String>,
    newTitle: MutableState<String>
): String = api.cmsCreate(current.value, owner, newTitle.value, DEFAULT_VISIBILITY.getValue(current.value))
