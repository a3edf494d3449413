/*
 * Passes the category id and bands to the API, returning its result.
 */
package com.p2p.detska_sit.ui

import com.p2p.detska_sit.api.ApiClient
import com.p2p.detska_sit.api.SiteCategory

private suspend fun saveCategoryBands(api: ApiClient, category: SiteCategory, bands: List<String>) = api.updateCategoryBands(category.id, bands)
