package com.p2p.detska_sit.ui

import androidx.compose.runtime.MutableState
import com.p2p.detska_sit.api.ApiClient
import com.p2p.detska_sit.api.SiteCategory

private suspend fun addSiteEntry(
    api: ApiClient,
    category: SiteCategory,
    domain: String,
    name: String,
    domainState: MutableState<String>,
    nameState: MutableState<String>,
) {
    // If this throws, the fields below are not cleared and keep the typed domain and name.
    api.addSite(category.id, domain, name)
    // Clear the input fields once the site has been added
    domainState.value = ""
    nameState.value = ""
}
