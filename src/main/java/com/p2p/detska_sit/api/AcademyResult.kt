package com.p2p.detska_sit.api

import kotlinx.serialization.Serializable

/**
 * Результат теста Академии: passed + score/total + карточки
 * по каждому вопросу.
 */
@Serializable
data class AcademyResult(
    val passed: Boolean,
    val score: Int,
    val total: Int,
    val results: List<AcademyAnswer> = emptyList(),
)
