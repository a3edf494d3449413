/*
 * Serializable announcement record; label, author and canDelete have defaults, so decoded input
 * may omit them.
 */
package com.p2p.detska_sit.api

import kotlinx.serialization.Serializable

@Serializable
data class Announcement(
    val id: String,
    val title: String,
    val body: String,
    val createdAt: String,
    val label: String = "",
    val audience: String,
    val author: String? = null,
    val canDelete: Boolean = false,
)
