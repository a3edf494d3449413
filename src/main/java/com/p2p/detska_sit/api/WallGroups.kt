/*
 * Serializable wrapper for a list of wall groups, where a missing list decodes as empty.
 */
package com.p2p.detska_sit.api

import kotlinx.serialization.Serializable

@Serializable
data class WallGroups(
    val groups: List<WallGroup> = emptyList()
)
