/*
 * Serializable named category grouping band strings and allowed sites, both empty lists unless
 * supplied.
 */
package com.p2p.detska_sit.api

import kotlinx.serialization.Serializable

@Serializable
data class SiteCategory(
    val id: String,
    val name: String,
    val bands: List<String> = emptyList(),
    val sites: List<AllowedSite> = emptyList(),
)
