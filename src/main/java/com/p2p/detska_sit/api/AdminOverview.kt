/*
 * Bundles schools, users and parent links into one serializable snapshot whose scope defaults to
 * ADMIN.
 */
package com.p2p.detska_sit.api

import kotlinx.serialization.Serializable

@Serializable
data class AdminOverview(
    val scope: String = "ADMIN",
    val schools: List<AdminSchool>,
    val users: List<AdminUser>,
    val parentLinks: List<ParentLink>
)
