package com.p2p.detska_sit.ui

import com.p2p.detska_sit.api.ApiClient
import com.p2p.detska_sit.api.CmsMenuSection

// Загружает разделы меню CMS.
private suspend fun loadMenu(api: ApiClient): List<CmsMenuSection> = api.cmsMenu()
