/*
 * Serializable group reference carrying only the id and name fields that WallGroup also has.
 */
package com.p2p.detska_sit.api

import kotlinx.serialization.Serializable

@Serializable
data class WallGroupRef(
    val id: String,
    val name: String
)
