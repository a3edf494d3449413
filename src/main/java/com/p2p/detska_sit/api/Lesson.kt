/*
 * Serializable lesson placed by day and period; omitted teacher or room fields decode as null.
 */
package com.p2p.detska_sit.api

import kotlinx.serialization.Serializable

@Serializable
data class Lesson(
    val day: Int,
    val period: Int,
    val subject: String,
    val teacher: String? = null,
    val room: String? = null,
)
