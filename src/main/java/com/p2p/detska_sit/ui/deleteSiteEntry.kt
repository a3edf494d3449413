package com.p2p.detska_sit.ui

import com.p2p.detska_sit.api.AllowedSite
import com.p2p.detska_sit.api.ApiClient

/**
 * Deletes the site by its id.
 */
private suspend fun deleteSiteEntry(api: ApiClient, site: AllowedSite) = api.deleteSite(site.id)
