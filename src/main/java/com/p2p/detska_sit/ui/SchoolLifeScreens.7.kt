package com.p2p.detska_sit.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.p2p.detska_sit.api.ApiClient
import com.p2p.detska_sit.api.ChildActivity
import com.p2p.detska_sit.i18n.tr

// Shows one child's login and usage summary for the last 14 days:
// daily bars and a list of login events with a toggle to show all of them.
@Composable
private fun ChildActivitySection(api: ApiClient, childId: String) {
  // Keyed on childId, so switching child clears the old data and collapses the list.
  var data by remember(childId) { mutableStateOf<ChildActivity?>(null) }
  var showAll by remember(childId) { mutableStateOf(false) }
  LaunchedEffect(childId) { data = runAction(null) { fetchChildActivity(api, childId) }.first }
  val d = data ?: return
  HorizontalDivider(color = slate200)
  Text(tr("📊 Přihlášení a používání (14 dní)"), fontWeight = FontWeight.SemiBold, fontSize = 14.sp)
  Text(tr("Celkem {1} · průměr {2} za den · přihlášení {3}×", duration(d.totalMinutes), duration(d.averageMinutes), d.logins), color = slate500, fontSize = 13.sp)
  // The floor of 30 keeps a few minutes of use from looking like a full bar and avoids dividing by
  // zero when every day is 0 or there are no days. For example, a 12-minute peak is scaled against
  // 30, giving 0.75 × 12 / 30 = 0.3 of the height.
  val maxMin = maxOf(30, d.days.maxOfOrNull { it.minutes } ?: 0)
  Row(Modifier.fillMaxWidth().height(96.dp), horizontalArrangement = Arrangement.spacedBy(3.dp), verticalAlignment = Alignment.Bottom) {
    for (day in d.days) {
      Column(Modifier.weight(1f).fillMaxHeight(), verticalArrangement = Arrangement.Bottom, horizontalAlignment = Alignment.CenterHorizontally) {
        if (day.minutes > 0) Text("${day.minutes}", color = slate500, fontSize = 9.sp)
        // The tallest bar takes at most 0.75 of the column height.
        Box(Modifier.fillMaxWidth().fillMaxHeight(0.75f * day.minutes / maxMin).background(tc(0xFF818CF8), RoundedCornerShape(topStart = 3.dp, topEnd = 3.dp)))
        Text(day.label.substringBefore(' '), color = tc(0xFF94A3B8), fontSize = 9.sp)
      }
    }
  }
  if (d.events.isEmpty()) Text(tr("Za posledních 14 dní se dítě nepřihlásilo."), color = slate500, fontSize = 13.sp)
  val shown = if (showAll) d.events else d.events.take(6)
  for (e in shown) {
    // Any type other than LOGIN reads as a logout, and any client other than APP as web.
    val line = "${if (e.type == "LOGIN") tr("▶ Přihlášení") else tr("■ Odhlášení")} · ${e.label} · ${if (e.client == "APP") "aplikace" else "web"}"
    Text(line, color = if (e.type == "LOGIN") tc(0xFF047857) else slate500, fontSize = 13.sp)
  }
  // The toggle appears only when more than six events exist, matching the cut in `take(6)`.
  if (d.events.size > 6) TextButton(onClick = { showAll = !showAll }, contentPadding = PaddingValues(0.dp)) {
    Text(if (showAll) tr("Skrýt") else tr("Zobrazit vše ({1})", d.events.size))
  }
}
