package com.p2p.detska_sit.api

import kotlinx.serialization.Serializable

/** Ekranska budžeta i raspored. */
@Serializable
data class ScreenTime(
    // minuta
    val dailyLimitMin: Int? = null,
    val weekdayFrom: String = "",
    val weekdayTo: String = "",
    val weekendFrom: String = "",
    val weekendTo: String = "",
    val usedTodayMin: Int = 0,
    val lockedNow: Boolean = false,
    val lockMessage: String? = null,
)
