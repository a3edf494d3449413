package com.p2p.detska_sit.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.p2p.detska_sit.i18n.tr
import kotlin.collections.listOf
import kotlin.collections.setOf
import com.p2p.detska_sit.api.Restriction

// ── Helpers ───────────────────────────────────────────────────────────────────

private val DAY_NAMES = listOf(
    tr("Pondělí"), tr("Úterý"), tr("Středa"),
    tr("Čtvrtek"), tr("Pátek"), tr("Sobota"), tr("Neděle"),
)

// Menu items that are always visible.
val ALWAYS_OPEN_MENU = setOf("calendar", "announcements", "help")

@Composable
private fun Screen(title: String, content: @Composable ColumnScope.() -> Unit) {
    // verticalScroll comes before padding, so the 16dp inset sits inside the scrollable area and
    // scrolls with the content.
    Column(
        Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(14.dp),
    ) {
        Text(title, color = Slate900, fontSize = 24.sp, fontWeight = FontWeight.Bold)
        // Content runs in this ColumnScope, so every child it emits gets the same 14dp gap,
        // including after the title.
        content()
    }
}

/**
 * highlight only changes the border: 2dp Indigo600 instead of 1dp Slate200.
 */
@Composable
private fun Card(highlight: Boolean = false, content: @Composable ColumnScope.() -> Unit) {
    // Padding comes last so the 14dp inset applies only to the children; background and border
    // share the 12dp shape.
    Column(
        Modifier.fillMaxWidth()
            // White background resolved through the theme
            .background(tc(0xFFFFFFFF), RoundedCornerShape(12.dp))
            .border(
                if (highlight) 2.dp else 1.dp,
                if (highlight) Indigo600 else Slate200,
                RoundedCornerShape(12.dp),
            )
            .padding(14.dp),
        verticalArrangement = Arrangement.spacedBy(6.dp),
        content = content,
    )
}

/** Notice for a menu entry the app does not offer yet. */
@Composable
fun WebOnlyScreen(title: String) {
    Screen(title) {
        Text(tr("Připravujeme"), color = Slate900, fontWeight = FontWeight.Bold)
        Text(tr("Tuto část zatím najdeš na webu portal.example. Do aplikace ji brzy přidáme."), color = Slate500)
    }
}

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
        lockedScreenLambda0(restriction, onNavigate)
    }
}

@Composable
private fun ColumnScope.lockedScreenLambda0(restriction: Restriction, onNavigate: (String) -> Unit): Unit {
    val str = restriction.message;
    // A null message falls back to the translated default text.
    Text(
       str ?: tr("Zeď a zprávy jsou teď zavřené."),
       color = tc(0xFF475569)
    );
    // Keyed on onNavigate so the click handler is rebuilt when a new callback arrives.
    var openCalendar = remember(onNavigate) { { onNavigate("calendar"); }; };
    Button(
       onClick = openCalendar,
       modifier = Modifier.fillMaxWidth()
    ) {
       Text(tr("📅 Rozvrh"));
    };
    var openAnnouncements = remember(onNavigate) { { onNavigate("announcements"); }; };
    Button(
       onClick = openAnnouncements,
       modifier = Modifier.fillMaxWidth()
    ) {
       Text(tr("📣 Oznámení"));
    };
    var openHelp = remember(onNavigate) { { onNavigate("help"); }; };
    Button(
       onClick = openHelp,
       modifier = Modifier.fillMaxWidth(),
       colors = ButtonDefaults.buttonColors(
           containerColor = Color(0xFFE11D48),
           contentColor = Color.White
       )
    ) {
       Text(tr("🆘 Potřebuji pomoc"));
    };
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
