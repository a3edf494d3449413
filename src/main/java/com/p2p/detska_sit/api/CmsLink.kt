package com.p2p.detska_sit.api

import kotlinx.serialization.Serializable

/** A page link in a CMS menu section; the id opens the page. */
@Serializable
data class CmsLink(
    val id: String,
    val title: String,
    val url: String? = null,
)
