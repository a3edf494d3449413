/*
 * Each editor block keeps its kind, text, alignment and alt text in Compose state, so changing
 * them recomposes the UI.
 */
package com.p2p.detska_sit.ui

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.text.input.TextFieldValue

/** Mutable per-block model for the editor. */
class EditBlock(
    val id: Int,
    kind: EditKind,
    text: String = "",
    align: String = "left",
    val src: String = "",
    alt: String = "",
) {
    var kind by mutableStateOf(kind)
    /**
     * Storing a TextFieldValue keeps the cursor and selection alongside the text.
     */
    var text by mutableStateOf(TextFieldValue(text))
    var align by mutableStateOf(align)
    var alt by mutableStateOf(alt)
}
