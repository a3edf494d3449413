/*
 * Serializable record pairing a public user with a pending photo URL.
 */
package com.p2p.detska_sit.api

import kotlinx.serialization.Serializable

@Serializable
data class Approval(val user: PublicUser, val pendingPhotoUrl: String)
