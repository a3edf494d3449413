/*
 * Serializable school record needing id and name; missing bells decode as an empty list.
 */
package com.p2p.detska_sit.api

import kotlinx.serialization.Serializable

@Serializable
data class TimetableSchool(
    val id: String,
    val name: String,
    val bells: List<List<String>> = emptyList()
)
