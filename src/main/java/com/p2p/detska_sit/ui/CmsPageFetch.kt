package com.p2p.detska_sit.ui

import com.p2p.detska_sit.api.ApiClient
import com.p2p.detska_sit.api.CmsPageEdit

// Fetch for the page editor: loads the page for the edit form.
internal suspend fun fetchCmsPage(api: ApiClient, pageId: String): CmsPageEdit = api.cmsPage(pageId)
