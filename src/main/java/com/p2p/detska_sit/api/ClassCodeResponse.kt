package com.p2p.detska_sit.api

import kotlinx.serialization.Serializable

/** Ответ с кодом класса; code может быть null. */
@Serializable
data class ClassCodeResponse(
    val code: String? = null,
)
