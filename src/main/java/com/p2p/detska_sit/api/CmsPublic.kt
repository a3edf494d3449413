package com.p2p.detska_sit.api

import kotlinx.serialization.Serializable

/**
 * Публичный срез CMS.
 *
 * [home] — главная страница или `null`; [pages] — список страниц,
 * по умолчанию пустой.
 */
@Serializable
data class CmsPublic(
    val home: CmsHome? = null,
    val pages: List<CmsPageRef> = emptyList(),
)
