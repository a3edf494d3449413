/*
 * Serializable record holding a name with two required integer fields, lessons and before.
 */
package com.p2p.detska_sit.api

import kotlinx.serialization.Serializable

@Serializable
data class TimetableImportGroup(
    val name: String,
    val lessons: Int,
    val before: Int,
)
