/*
 * Pairs a day number with a minutes count as one value.
 */
package com.p2p.detska_sit.api

import kotlinx.serialization.Serializable

/**
 * Lets kotlinx.serialization encode and decode it.
 */
@Serializable
data class CalendarNow(val day: Int, val minutes: Int)
