package com.p2p.detska_sit.api

import kotlinx.serialization.Serializable

/**
 * DTO-и за реакции.
 * Реакиите са агрегати + „мое": общият списък носи [mine]=true, ако ТЕКУЩИЯТ потребител
 * вече е реагирал с това емоджи.
 */
@Serializable

data class ReactionSummary(
    val emoji: String,
    val count: Int,
    val mine: Boolean = false,
)
