/*
 * Serializable snapshot of system-wide record counts and a storage status flag.
 */
package com.p2p.detska_sit.api

import kotlinx.serialization.Serializable

@Serializable
data class SystemInfo(
    val usersByRole: List<RoleCount>,
    val schools: Int,
    val groups: Int,
    val parentLinks: Int,
    val files: Int,
    val storageBytes: Long,
    val pendingPhotos: Int,
    val pendingModeration: Int,
    val storageOk: Boolean,
)
