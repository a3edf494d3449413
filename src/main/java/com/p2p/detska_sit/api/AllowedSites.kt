/*
 * Holds an edit flag, band strings and site categories for kotlinx.serialization.
 */
package com.p2p.detska_sit.api

import kotlinx.serialization.Serializable

/**
 * Fields missing from input decode to false or empty lists.
 */
@Serializable
data class AllowedSites(
    val canEdit: Boolean = false,
    val bands: List<String> = emptyList(),
    val categories: List<SiteCategory> = emptyList(),
)
