/*
 * Holds a lock flag with an optional reason, message, until and minute limit; fields missing from
 * decoded input default to unlocked, zero used minutes and null.
 */
package com.p2p.detska_sit.api

import kotlinx.serialization.Serializable

@Serializable
data class Restriction(
    val locked: Boolean = false,
    val reason: String? = null,
    val message: String? = null,
    val until: String? = null,
    val usedMinutes: Int = 0,
    val limitMinutes: Int? = null,
)
