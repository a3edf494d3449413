package com.p2p.detska_sit.ui

import com.p2p.detska_sit.api.ApiClient

// Deletes the page on the server.
internal suspend fun deleteCmsPage(api: ApiClient, pageId: String) {
    // Returns nothing; callers learn of success only by the call completing.
    api.cmsDelete(pageId)
}
