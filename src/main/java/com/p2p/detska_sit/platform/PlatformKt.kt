@file:JvmName("PlatformKt")

package com.p2p.detska_sit.platform

/**
 * Takes only the name from a possibly full path and rebuilds a safe name — never use the whole
 * path (path traversal, strange characters in the name). Letters of any language, so a Czech
 * name too, are kept; the result is at most 80 characters plus ".pdf".
 */
fun safeDocumentName(name: String): String {
    val leaf = name.substringAfterLast('/').substringAfterLast('\\')
    val clean = leaf.replace(Regex("[^\\p{L}\\p{N} ._-]"), "_").removeSuffix(".pdf").removeSuffix(".PDF").trim().take(80)
    // "x/a:b.pdf" becomes "a_b.pdf". A name emptied by cleaning, such as "dir/", becomes
    // "dokument.pdf".
    return (clean.ifEmpty { "dokument" }) + ".pdf"
}
