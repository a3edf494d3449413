/*
 * Wraps one optional LinkPreview, which stays null when serialized input omits it.
 */
package com.p2p.detska_sit.api

import kotlinx.serialization.Serializable

@Serializable
data class LinkPreviewResult(
    val preview: LinkPreview? = null,
)
