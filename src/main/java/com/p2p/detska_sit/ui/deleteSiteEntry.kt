package com.p2p.detska_sit.ui

import com.p2p.detska_sit.api.AllowedSite
import com.p2p.detska_sit.api.ApiClient

/**
 * Uses the same delete call as categories, with "site" selecting the kind.
 */
private suspend fun deleteSiteEntry(api: ApiClient, site: AllowedSite) = api.deleteSite("site", site.id)
