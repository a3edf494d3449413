/*
 * Serializable record of a role, its label and an integer count; each field is required on
 * decoding.
 */
package com.p2p.detska_sit.api

import kotlinx.serialization.Serializable

@Serializable
data class RoleCount(
    val role: String,
    val label: String,
    val count: Int
)
