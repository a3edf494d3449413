package com.p2p.detska_sit.api

import kotlinx.serialization.Serializable

/** Урок для Детской Сети. */
@Serializable
data class AcademyLessonRow(
    val id: String,
    val title: String,
    val description: String,
    val minutes: Int,
    val status: String,
    val score: Int? = null,
    val total: Int,
    val course: String? = null,
    val courseId: String? = null,
)
