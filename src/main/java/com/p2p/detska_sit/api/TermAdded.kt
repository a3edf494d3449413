/*
 * Serializable reply pairing a status string with message text.
 */
package com.p2p.detska_sit.api

import kotlinx.serialization.Serializable

@Serializable
data class TermAdded(val status: String, val message: String)
