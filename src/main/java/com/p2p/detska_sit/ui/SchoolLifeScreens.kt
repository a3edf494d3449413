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
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.p2p.detska_sit.i18n.tr
import kotlin.collections.listOf
import kotlin.collections.setOf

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
