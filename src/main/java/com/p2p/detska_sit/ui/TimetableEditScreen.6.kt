package com.p2p.detska_sit.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Button
import androidx.compose.material3.LocalTextStyle
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.p2p.detska_sit.api.ApiClient
import com.p2p.detska_sit.api.TimetableImportResult
import com.p2p.detska_sit.i18n.tr
import kotlinx.coroutines.launch

// Content of the timetable import card: sample file links, the school picker, the file text field,
// the check/import buttons and the import result.
@Composable
private fun ColumnScope.timetableImportCardContent(schools: List<Pair<String, String>>, api: ApiClient, onImported: () -> Unit) {
    val scope = rememberCoroutineScope()
    val uriHandler = LocalUriHandler.current
    // Null when there are no schools; the check button then stays disabled. With one school no
    // picker is shown and that school is used.
    var schoolId by remember { mutableStateOf(schools.firstOrNull()?.first) }
    var text by remember { mutableStateOf("") }
    var result by remember { mutableStateOf<TimetableImportResult?>(null) }
    var message by remember { mutableStateOf<UiMessage?>(null) }

    // apply = false only checks the file, apply = true replaces the timetable.
    fun run(apply: Boolean) {
        // Without a school nothing is sent.
        val id = schoolId ?: return
        scope.launch {
            try {
                val r = api.importTimetable(id, text, apply)
                result = r
                message = null
                if (r.applied) onImported()
            } catch (e: Exception) {
                // On failure only the message changes; any earlier result stays on screen.
                message = UiMessage(friendlyError(e), false)
            }
        }
    }

    Text(
        tr("Vlož obsah souboru s rozvrhem (text, nebo tabulku zkopírovanou z Excelu se středníky). Každá skupina v souboru dostane přesně rozvrh ze souboru."),
        color = Slate500, fontSize = 13.sp
    )
    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        OutlinedButton(onClick = { uriHandler.openUri(absoluteUrl("/vzor-rozvrh.csv")) }) { Text(tr("Vzor CSV")) }
        OutlinedButton(onClick = { uriHandler.openUri(absoluteUrl("/vzor-rozvrh.txt")) }) { Text(tr("Vzor TXT")) }
    }
    if (schools.size > 1) {
        // Changing school clears the result for the same reason: a check is only valid for the
        // school it ran against.
        Picker(tr("Škola"), schools, schoolId, { schoolId = it; result = null }, Modifier.fillMaxWidth())
    }
    OutlinedTextField(
        text,
        { text = it; result = null },
        modifier = Modifier.fillMaxWidth(),
        textStyle = LocalTextStyle.current.copy(fontSize = 13.sp, fontFamily = FontFamily.Monospace),
        label = { Text(tr("Obsah souboru")) },
        minLines = 5
    )
    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        OutlinedButton(onClick = { run(false) }, enabled = text.isNotBlank() && schoolId != null) { Text(tr("Zkontrolovat")) }
        // Import is enabled only after a check of the current text and school passed and nothing
        // has been applied yet; once a result comes back applied, the button turns off so the same
        // file isn't imported twice.
        Button(onClick = { run(true) }, enabled = result?.ok == true && result?.applied == false) { Text(tr("Nahrát rozvrh")) }
    }
    MessageBanner(message)
    result?.let { r ->
        if (r.applied) Text(tr("✅ Rozvrh je nahraný."), color = tc(0xFF047857), fontWeight = FontWeight.Medium)
        r.groups.forEach { g ->
            val suffix = if (r.applied) "" else tr(" (nyní {1}, nahradí se)", g.before)
            Text("${g.name}: ${lessonsLabel(g.lessons)}$suffix", fontSize = 14.sp)
        }
        // At most 20 errors and 20 warnings are listed.
        r.errors.take(20).forEach { Text(tr("Řádek {1}: {2}", it.line, it.message), color = Rose600, fontSize = 13.sp) }
        r.warnings.take(20).forEach { Text(tr("Řádek {1}: {2}", it.line, it.message), color = tc(0xFF92400E), fontSize = 13.sp) }
        if (r.ok && !r.applied) Text(tr("Vše v pořádku – klepni na „Nahrát rozvrh“."), color = Slate500, fontSize = 13.sp)
    }
}
