/*
 * Serializable download entry; a size absent from the input decodes as zero.
 */
package com.p2p.detska_sit.api

import kotlinx.serialization.Serializable

@Serializable
data class ReleaseDownload(
    val platform: String,
    val label: String,
    val file: String,
    val url: String,
    val size: Long = 0
)
