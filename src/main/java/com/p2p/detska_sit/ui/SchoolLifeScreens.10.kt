package com.p2p.detska_sit.ui

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import com.p2p.detska_sit.api.Restriction
import com.p2p.detska_sit.i18n.tr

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
       Text(tr("Kalendář"));
    };
    var openAnnouncements = remember(onNavigate) { { onNavigate("announcements"); }; };
    Button(
       onClick = openAnnouncements,
       modifier = Modifier.fillMaxWidth()
    ) {
       Text(tr("Oznámení"));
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
       Text(tr("Potřebuji pomoc"));
    };
}
