/*
 * Carries one message string that kotlinx serialization can encode and decode.
 */
package com.p2p.detska_sit.api

import kotlinx.serialization.Serializable

/**
 * The empty default lets decoding succeed when the input omits "message".
 */
@Serializable
data class FriendRequestResult(val message: String = "")
