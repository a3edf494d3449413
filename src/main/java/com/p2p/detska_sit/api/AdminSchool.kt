package com.p2p.detska_sit.api

import kotlinx.serialization.Serializable

/** A school in the administration overview, with its contact details, admins and groups. */
@Serializable
data class AdminSchool(
    val id: String,
    val name: String,
    val city: String? = null,
    val address: String? = null,
    val phone: String? = null,
    val email: String? = null,
    val web: String? = null,
    val adminIds: List<String> = emptyList(),
    val groups: List<AdminGroup> = emptyList(),
)
