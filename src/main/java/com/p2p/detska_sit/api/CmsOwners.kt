/*
 * Serializable global flag plus school and group lists, which default to empty when absent from
 * input.
 */
package com.p2p.detska_sit.api

import kotlinx.serialization.Serializable

@Serializable
data class CmsOwners(
    val global: Boolean,
    val schools: List<CmsOwnerSchool> = emptyList(),
    val groups: List<CmsOwnerGroup> = emptyList(),
)
