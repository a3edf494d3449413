/*
 * One generic dropdown whose open flag is its only state; the caller owns the selection and must
 * pass a new selected value for the button text to change.
 */
package com.p2p.detska_sit.ui

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.sp

/**
 * A labelled dropdown: shows the text of the option whose value equals [selected] and lists every
 * option; choosing one calls [onSelect] with its value. An empty [label] shows no label line.
 */
@Composable
fun <T> Picker(
    label: String,
    options: List<Pair<T, String>>,
    selected: T,
    onSelect: (T) -> Unit,
    modifier: Modifier = Modifier,
) {
    // True between a button press and either a dismiss or a choice.
    var open by remember { mutableStateOf(false) }
    Box(modifier) {
        OutlinedButton(onClick = { open = true }, modifier = Modifier.fillMaxWidth()) {
            Row {
                Column(Modifier.weight(1f)) {
                    if (label.isNotEmpty()) Text(label, color = slate500, fontSize = 11.sp)
                    // The first pair whose value equals selected wins, so with duplicate values
                    // the first text shows; no match leaves the button blank.
                    Text(options.firstOrNull { it.first == selected }?.second ?: "", color = slate900, maxLines = 1, overflow = TextOverflow.Ellipsis)
                }
                // Kept outside the weighted column, so the arrow stays visible while a long text
                // is cut off with an ellipsis.
                Text(" ▾", color = slate500)
            }
        }
        // The menu sits in the same Box as the button, so it opens next to it.
        DropdownMenu(expanded = open, onDismissRequest = { open = false }) {
            // The menu closes before onSelect runs; Picker itself does not store the choice.
            options.forEach { (value, text) ->
                DropdownMenuItem(text = { Text(text) }, onClick = { open = false; onSelect(value) })
            }
        }
    }
}
