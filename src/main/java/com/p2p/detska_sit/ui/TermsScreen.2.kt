package com.p2p.detska_sit.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.p2p.detska_sit.api.BlockedTerm

// A blocked term with its category badge, followed by a detail line.
@Composable
private fun TermRow(term: BlockedTerm, detail: String) {
    Column {
        // Centers the monospace phrase and the smaller 11sp badge against each other, since their
        // line heights differ.
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(
                term.phrase, color = slate900, fontWeight = FontWeight.Medium,
                fontFamily = FontFamily.Monospace,
            )
            Spacer(Modifier.width(8.dp))
            // RoundedCornerShape(50) means 50 percent of the smaller side, so the badge is
            // pill-shaped. Background comes before padding, so the tinted area includes the
            // padding.
            Text(
                term.categoryLabel,
                modifier = Modifier
                    .background(tc(0xFFF1F5F9), RoundedCornerShape(50))
                    .padding(horizontal = 8.dp, vertical = 2.dp),
                color = tc(0xFF475569), fontSize = 11.sp,
            )
        }
        Text(detail, color = slate500, fontSize = 12.sp)
    }
}
