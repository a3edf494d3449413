package com.p2p.detska_sit.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/** Picture keys mapped to the text shown for them in a slot. */
private val PICTURES: LinkedHashMap<String, String> = linkedMapOf()

/** A row of three picture slots showing the chosen pictures. */
@Composable
fun PictureSlots(value: List<String>, big: Boolean) {
    Row(
        Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(12.dp, Alignment.CenterHorizontally),
        verticalAlignment = Alignment.Top,
    ) {
        // Always three slots: picks beyond the third are never shown.
        for (i in 0 until 3) {
            // Text size scales with the box, 38sp in 72dp or 26sp in 52dp.
            val slotSize = if (big) 72.dp else 52.dp
            Box(
                Modifier
                    .size(slotSize)
                    .background(tc(0xFFF8FAFC), RoundedCornerShape(16.dp))
                    .border(2.dp, tc(0xFFCBD5E1), RoundedCornerShape(16.dp)),
                contentAlignment = Alignment.Center,
            ) {
                // Slots past the end of the list get null instead of throwing, so a partial choice
                // still draws three boxes.
                val key = value.getOrNull(i)
                // A missing slot or a key not found in PICTURES both show an empty slot.
                val emoji = key?.let { PICTURES[it] } ?: ""
                Text(emoji, fontSize = if (big) 38.sp else 26.sp)
            }
        }
    }
}
