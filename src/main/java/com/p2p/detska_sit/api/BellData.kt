/*
 * Serializable bell state: unread count, quiet flag and item list.
 */
package com.p2p.detska_sit.api

import kotlinx.serialization.Serializable

/**
 * Defaults let absent fields decode as zero, false and empty.
 */
@Serializable
data class BellData(val unread: Int = 0, val quiet: Boolean = false, val items: List<BellItem> = emptyList())
