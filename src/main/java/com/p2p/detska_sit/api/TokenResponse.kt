/*
 * Wraps a single token string so kotlinx.serialization can map it to an object.
 */
package com.p2p.detska_sit.api

import kotlinx.serialization.Serializable

@Serializable
data class TokenResponse(val token: String)
