/*
 * Serializable lesson with metadata, sections and quiz; when sections or quiz are missing from the
 * input, they deserialize as empty lists.
 */
package com.p2p.detska_sit.api

import kotlinx.serialization.Serializable

@Serializable
data class AcademyLesson(
    val id: String,
    val title: String,
    val description: String,
    val minutes: Int,
    val sections: List<AcademySection> = emptyList(),
    val quiz: List<AcademyQuestion> = emptyList(),
)
