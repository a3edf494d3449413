/*
 * Serializable menu section whose links default to an empty list when missing from input.
 */
package com.p2p.detska_sit.api

import kotlinx.serialization.Serializable

@Serializable
data class CmsMenuSection(
    val title: String,
    val kind: String,
    val links: List<CmsLink> = emptyList(),
)
