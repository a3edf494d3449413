package com.p2p.detska_sit.api

import kotlinx.serialization.Serializable

/**
 * Один учебный раздел Академии. `tip` — необязательная подсказка.
 * `text` — основной абзац.
 */
@Serializable
data class AcademySection(
    val heading: String,
    val text: String,
    val tip: String? = null,
)
