package com.p2p.detska_sit.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.p2p.detska_sit.api.Restriction
import com.p2p.detska_sit.i18n.tr

@Composable
private fun SafeZone(text: String) {
    Text(tr("🛡️ Bezpečná zóna – {1}", text), color = tc(0xFF3730A3), fontSize = 14.sp,
        modifier = Modifier.fillMaxWidth()
            .background(tc(0xFFEEF2FF), RoundedCornerShape(12.dp)).padding(14.dp))
}

@Composable
fun LockedScreen(restriction: Restriction, onNavigate: (String) -> Unit) {
    // Only the exact reason "lesson" gets the lesson title; any other or unknown reason shows the
    // break title.
    Screen(if (restriction.reason == "lesson") tr("Teď je výuka") else tr("Pauza od aplikace")) {
        // A null message leaves just the clock icon instead of the text "null".
        Text("⏰ ${restriction.message ?: ""}", color = tc(0xFFE65100), fontSize = 14.sp,
            modifier = Modifier.fillMaxWidth()
                .background(tc(0xFFFFF3E0), RoundedCornerShape(12.dp)).padding(14.dp))
    }
}

/** Proužek s hlášením omezení; bez zámku se nezobrazí. */
@Composable
fun LockBanner(restriction: Restriction) {
    // Unlocked restrictions render nothing, so callers can place the banner unconditionally.
    if (!restriction.locked) return
    Text("⏰ ${restriction.message ?: ""}", color = tc(0xFF92400E), fontSize = 14.sp,
        modifier = Modifier.fillMaxWidth()
            .background(tc(0xFFFFFBEB)).padding(horizontal = 16.dp, vertical = 10.dp))
}
