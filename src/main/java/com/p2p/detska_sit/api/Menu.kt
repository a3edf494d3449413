/*
 * Kotlinx-serializable model pairing a section name with that section's list of menu items.
 */
package com.p2p.detska_sit.api

import kotlinx.serialization.Serializable

@Serializable
data class Menu(
    val section: String,
    val items: List<MenuItem>,
)
