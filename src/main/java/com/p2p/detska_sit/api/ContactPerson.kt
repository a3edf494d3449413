/*
 * Serializable contact entry; email defaults to null, so decoded input may omit it.
 */
package com.p2p.detska_sit.api

import kotlinx.serialization.Serializable

@Serializable
data class ContactPerson(
    val id: String,
    val name: String,
    val email: String? = null
)
