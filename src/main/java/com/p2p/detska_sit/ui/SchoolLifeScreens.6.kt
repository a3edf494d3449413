package com.p2p.detska_sit.ui

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Button
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.p2p.detska_sit.api.ApiClient
import com.p2p.detska_sit.api.ScreenTime
import com.p2p.detska_sit.i18n.tr
import kotlinx.coroutines.launch

/** Ovládání času dítěte (časové úseky školní dny/víkend + denní limit). */
@Composable
fun ChildControls(api: ApiClient, childId: String, childName: String) {
    val scope = rememberCoroutineScope()
    val password = remember { mutableStateOf("") }
    val st = remember { mutableStateOf<com.p2p.detska_sit.api.ScreenTime?>(null) }
    val limit = remember { mutableStateOf("") }
    val message = remember { mutableStateOf<UiMessage?>(null) }
    // Keyed on childId, so the data reloads when a different child is shown.
    LaunchedEffect(childId) {
        val (r) = runAction(null, { loadScreenTime(api, childId) })
        // The limit is kept as text so that an empty field can mean no daily limit. A null result
        // leaves the field empty.
        st.value = r; limit.value = r?.dailyLimitMin?.toString() ?: ""
    }
    HorizontalDivider(color = slate200)
    // Nové heslo dítěte — rodič ho dá dítěti i po zapomenutí.
    Text(tr("🔑 Nové heslo pro dítě"), fontSize = 14.sp, fontWeight = FontWeight.W600)
    Text(tr("Když dítě heslo zapomene, nastav mu nové (alespoň 8 znaků)."), fontSize = 12.sp, color = slate500)
    Row(verticalAlignment = Alignment.CenterVertically) {
        OutlinedTextField(value = password.value, onValueChange = { password.value = it }, label = { Text(tr("Nové heslo")) }, singleLine = true, modifier = Modifier.weight(1f))
        Spacer(Modifier.width(8.dp))
        // Enabled only from 8 characters, matching the minimum stated in the hint above.
        Button(onClick = { scope.launch { setChildPassword(childName, api, childId, password, message) } }, enabled = password.value.length >= 8) { Text(tr("Nastavit")) }
    }
    Text(tr("Malé dítě se může přihlašovat obrázky (kód třídy mu dá učitel):"), fontSize = 12.sp, color = slate500)
    PicturePasswordSetter(api, childId, childName)
    // Everything below, including the message banner and the activity section, is composed only
    // after the screen-time data has loaded, because the function returns early while it is null.
    val s = st.value ?: return
    Text(tr("⏰ Doba používání"), fontSize = 14.sp, fontWeight = FontWeight.W600)
    Text(tr("Dnes v aplikaci: {1} min. Rozvrh, oznámení a „Potřebuji pomoc\u201c zůstanou dítěti vždy dostupné. Prázdná pole = bez omezení.", s.usedTodayMin), fontSize = 12.sp, color = slate500)
    if (s.lockedNow) Text(tr("Teď zamčeno: {1}", s.lockMessage ?: ""), fontSize = 12.sp, color = tc(0xFFB45309L))
    // Each edit replaces the state with a copy of the current snapshot. The recomposition that
    // follows gives s the updated values.
    TimeRow(tr("Školní dny"), s.weekdayFrom, s.weekdayTo, { st.value = s.copy(weekdayFrom = it) }, { st.value = s.copy(weekdayTo = it) })
    TimeRow(tr("Víkend"), s.weekendFrom, s.weekendTo, { st.value = s.copy(weekendFrom = it) }, { st.value = s.copy(weekendTo = it) })
    OutlinedTextField(value = limit.value, onValueChange = { limit.value = it }, label = { Text(tr("Denní limit (min)")) }, singleLine = true, modifier = Modifier.fillMaxWidth(), placeholder = { Text(tr("Prázdné = bez limitu")) })
    Button(
        onClick = { scope.launch { setChildLimit(api, childId, s, limit, message, st) } },
    ) { Text(tr("Uložit omezení")) }
    com.p2p.detska_sit.ui.MessageBanner(message.value)
    ChildActivitySection(api, childId)
}

// Minuty jako „1 h 5 min“, pod hodinu jen „45 min“.
private fun duration(min: Int): String = if (min >= 60) "${min / 60} h ${min % 60} min" else "$min min"
