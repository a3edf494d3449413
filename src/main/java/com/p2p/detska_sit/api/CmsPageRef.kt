package com.p2p.detska_sit.api

import kotlinx.serialization.Serializable

/** A public CMS page in a list. */
@Serializable
data class CmsPageRef(
    val id: String,
    val title: String,
    val slug: String? = null,
)
