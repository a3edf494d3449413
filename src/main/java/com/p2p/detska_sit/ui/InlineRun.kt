package com.p2p.detska_sit.ui

/** One run of styled text in a content block; [href] makes it a link. */
data class InlineRun(
    val text: String,
    val bold: Boolean = false,
    val italic: Boolean = false,
    val underline: Boolean = false,
    val strike: Boolean = false,
    val code: Boolean = false,
    val href: String? = null,
) {
    /** Same formatting and link, so the two runs can be joined into one. */
    fun sameStyle(other: InlineRun) =
        bold == other.bold && italic == other.italic && underline == other.underline && strike == other.strike &&
            code == other.code && href == other.href
}
