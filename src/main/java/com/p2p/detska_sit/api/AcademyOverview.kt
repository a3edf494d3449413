package com.p2p.detska_sit.api

import kotlinx.serialization.Serializable

/** Класс `AcademyOverview`: обзор Академии. */
@Serializable
data class AcademyOverview(
    val lessons: List<AcademyLessonRow>,
    val completed: Int,
    val total: Int
)
