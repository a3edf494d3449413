/*
 * Holds a CMS page's editable fields, its menu and placement flags, and the visibility options and
 * audiences it can be given.
 */
package com.p2p.detska_sit.api

import kotlinx.serialization.Serializable

/**
 * When decoding, properties with defaults may be left out of the input, while a missing required
 * property makes decoding fail.
 */
@Serializable
data class CmsPageEdit(
    val id: String,
    val title: String,
    val slug: String,
    val content: String,
    val visibility: String,
    val published: Boolean,
    val showInMenu: Boolean,
    val isHome: Boolean,
    val sortOrder: Int = 0,
    val scope: String,
    val owner: String,
    val url: String,
    val visibilities: List<CmsVisibilityOption> = emptyList(),
    val audience: List<String> = listOf("STUDENT","PARENT","TEACHER"),
    val inHeader: Boolean = true,
    val inSidebar: Boolean = true,
)
