package com.p2p.detska_sit.ui

import com.p2p.detska_sit.api.ApiClient
import com.p2p.detska_sit.api.CmsPageView

// Загружает страницу по id.
internal suspend fun loadPage(api: ApiClient, pageId: String): CmsPageView = api.cmsView(pageId)
