/*
 * Holds a success flag and message; fields missing from decoded input default to success with an
 * empty message.
 */
package com.p2p.detska_sit.api

import kotlinx.serialization.Serializable

@Serializable data class ReportResult(val success: Boolean = true, val message: String = "")
