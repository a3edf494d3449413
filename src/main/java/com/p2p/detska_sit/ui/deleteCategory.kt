package com.p2p.detska_sit.ui

import com.p2p.detska_sit.api.ApiClient
import com.p2p.detska_sit.api.SiteCategory

/**
 * Shares the site delete call, with "category" selecting the kind.
 */
private suspend fun deleteCategory(api: ApiClient, category: SiteCategory) = api.deleteSite("category", category.id)
