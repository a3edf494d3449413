/*
 * Serializable record pairing a date and label with a whole number of minutes.
 */
package com.p2p.detska_sit.api

import kotlinx.serialization.Serializable

@Serializable
data class ActivityDay(val date: String, val label: String, val minutes: Int)
