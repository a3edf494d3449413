package com.p2p.detska_sit.api

import kotlinx.serialization.Serializable

// One login record; the label is optional and defaults to empty.
@Serializable
data class LoginEntry(val type: String, val client: String, val createdAt: String, val label: String = "")
