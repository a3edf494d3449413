package com.p2p.detska_sit.api

import kotlinx.serialization.Serializable

/** Данные главной страницы CMS. */
@Serializable
data class CmsHome(
    val id: String,
    val title: String,
    val content: String,
)
