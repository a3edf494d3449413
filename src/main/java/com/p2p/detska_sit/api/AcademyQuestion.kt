package com.p2p.detska_sit.api

import kotlinx.serialization.Serializable

/** Класс `AcademyQuestion`: вопрос урока/теста. */
@Serializable
data class AcademyQuestion(
    val question: String,
    val options: List<String>
)
