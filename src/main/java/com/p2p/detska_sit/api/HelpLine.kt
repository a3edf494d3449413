/*
 * Serializable contact entry; phone and url may be absent and then default to null.
 */
package com.p2p.detska_sit.api

import kotlinx.serialization.Serializable

@Serializable
data class HelpLine(
    val kind: String,
    val name: String,
    val phone: String? = null,
    val url: String? = null,
)
