/*
 * Sealed block types for rendered content: text of styled inline runs, lists, images with alt
 * text, and dividers.
 */
package com.p2p.detska_sit.ui

sealed interface ContentBlock {
    data class Text(
        val kind: TextKind,
        val runs: List<InlineRun>,
        val align: String? = null,
    ) : ContentBlock

    /**
     * Each item is its own list of inline runs, so styles can vary within an item.
     */
    data class ListBlock(
        val ordered: Boolean,
        val items: List<List<InlineRun>>,
    ) : ContentBlock

    data class Img(val src: String, val alt: String) : ContentBlock

    data object Divider : ContentBlock
}
