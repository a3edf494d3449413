/*
 * Serializable child group record; a missing leaders field decodes as an empty list.
 */
package com.p2p.detska_sit.api

import kotlinx.serialization.Serializable

@Serializable
data class ChildGroup(
    val id: String,
    val name: String,
    val type: String,
    val schoolName: String,
    val leaders: List<PublicUser> = emptyList()
)
