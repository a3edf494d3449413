/*
 * Kotlinx-serializable menu entry; when decoded input omits alert, it defaults to false.
 */
package com.p2p.detska_sit.api

import kotlinx.serialization.Serializable

@Serializable
data class MenuItem(
    val id: String,
    val label: String,
    val href: String,
    val alert: Boolean = false,
)
