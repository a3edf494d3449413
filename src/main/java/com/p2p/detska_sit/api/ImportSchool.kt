/*
 * Serializable import result for one school, holding its name, a created flag and an id that may
 * be absent.
 */
package com.p2p.detska_sit.api

import kotlinx.serialization.Serializable

@Serializable
data class ImportSchool(
    val id: String? = null,
    val name: String,
    val created: Boolean
)
