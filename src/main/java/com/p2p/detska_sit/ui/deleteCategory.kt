package com.p2p.detska_sit.ui

import com.p2p.detska_sit.api.ApiClient
import com.p2p.detska_sit.api.SiteCategory

/**
 * Deletes the category by its id.
 */
private suspend fun deleteCategory(api: ApiClient, category: SiteCategory) = api.deleteCategory(category.id)
