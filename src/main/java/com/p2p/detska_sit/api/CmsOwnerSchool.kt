/*
 * Serializable school reference holding an id and a name, listed in CmsOwners.schools.
 */
package com.p2p.detska_sit.api

import kotlinx.serialization.Serializable

@Serializable
data class CmsOwnerSchool(
    val id: String,
    val name: String,
)
