/*
 * Shows a smiley TextButton that sets a local open flag; while the flag is set, a DropdownMenu
 * anchored in the same Box lays EMOJIS out as a grid. Tapping an emoji closes the menu and passes
 * that emoji string to onPick. Dismissing the menu closes it without a pick.
 */
package com.p2p.detska_sit.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/** The emoji offered by [EmojiButton], in rows of six. */
val EMOJIS = listOf(
    "😀", "😂", "😍", "😎", "🙂", "😢",
    "😮", "👍", "👏", "🙏", "❤️", "🎉",
    "⭐", "🐱", "⚽", "📚", "🎨", "🍎",
)

/** A smiley button that opens a small emoji grid; a tap on an emoji hands it to [onPick]. */
@Composable
fun EmojiButton(onPick: (String) -> Unit) {
    // Lives only in this composable, so each EmojiButton on screen opens and closes on its own.
    var open by remember { mutableStateOf(false) }
    Box {
        TextButton(onClick = { open = true }) { Text("😊", fontSize = 18.sp) }
        DropdownMenu(expanded = open, onDismissRequest = { open = false }) {
            // chunked(6) turns the 18 entries into three rows of six. If the list size were not a
            // multiple of six, the last row would just be shorter.
            EMOJIS.chunked(6).forEach { row ->
                Row(Modifier.padding(horizontal = 6.dp)) {
                    // The menu is closed before onPick runs, so a pick never leaves the grid open
                    // behind whatever the callback does.
                    row.forEach { e ->
                        Text(e, fontSize = 22.sp, modifier = Modifier.clickable { open = false; onPick(e) }.padding(6.dp))
                    }
                }
            }
        }
    }
}
