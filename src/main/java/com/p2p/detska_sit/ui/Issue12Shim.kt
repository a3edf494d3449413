package com.p2p.detska_sit.ui

import com.p2p.detska_sit.api.ApiConfig
import kotlin.math.max

// Temporary stand-ins so ImportScreen and SystemScreen build before issues 10 and 4 land.
// Delete this file at the merge: absoluteUrl is HtmlContent.kt's, fileSize is PostMedia.kt's
// (drop `private` there).

fun absoluteUrl(href: String): String =
    if (href.startsWith("/")) ApiConfig.baseUrl.trimEnd('/') + href else href

internal fun fileSize(bytes: Long): String =
    if (bytes >= 1024 * 1024) "${(bytes * 10 / 1024 / 1024) / 10.0} MB" else "${max(1L, bytes / 1024)} kB"
