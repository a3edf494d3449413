/*
 * Serializable body that carries a single error message string.
 */
package com.p2p.detska_sit.api

import kotlinx.serialization.Serializable

@Serializable
data class ErrorResponse(val error: String)
