package com.p2p.detska_sit.ui

import com.p2p.detska_sit.api.ApiClient
import com.p2p.detska_sit.api.ParentLink

suspend fun unlinkParentLink(api: ApiClient, link: ParentLink) {
    // Takes parentId first, then childId; no UI state is touched here.
    api.unlinkParent(link.parentId, link.childId)
}
