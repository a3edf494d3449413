/*
 * Serializable record of an id, a name and a role string, with no defaults, so decoding needs all
 * three.
 */
package com.p2p.detska_sit.api

import kotlinx.serialization.Serializable

@Serializable
data class SchoolAffiliation(
    val id: String,
    val name: String,
    val role: String
)
