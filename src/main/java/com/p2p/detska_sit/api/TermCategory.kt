/*
 * Serializable data record holding a category id, a display label and a blocks flag.
 */
package com.p2p.detska_sit.api

import kotlinx.serialization.Serializable

@Serializable
data class TermCategory(
    val id: String,
    val label: String,
    val blocks: Boolean,
)
