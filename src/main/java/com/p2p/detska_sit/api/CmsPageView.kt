package com.p2p.detska_sit.api

import kotlinx.serialization.Serializable

/**
 * Читаемый экран страницы CMS.
 *
 * [canEdit] — право редактирования, по умолчанию `false`.
 */
@Serializable
data class CmsPageView(
    val id: String,
    val title: String,
    val content: String,
    val scope: String,
    val visibility: String,
    val published: Boolean,
    val owner: String,
    val canEdit: Boolean = false,
)
