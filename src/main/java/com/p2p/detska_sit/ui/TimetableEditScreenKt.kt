package com.p2p.detska_sit.ui

import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material3.Button
import androidx.compose.material3.FilterChip
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.p2p.detska_sit.api.TimetableDetail
import com.p2p.detska_sit.api.TimetableEntryRow
import com.p2p.detska_sit.i18n.tr
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject

// The lesson form composable: shows the editable fields of one timetable entry
// (day, lesson or custom time, subject, teacher, room, activity toggle) and submits them.
@Composable
private fun LessonForm(
    detail: TimetableDetail,
    initial: TimetableEntryRow?,
    title: String,
    button: String,
    teacherEditable: Boolean = true,
    onSubmit: (JsonObject, String) -> Unit,
) {
    // Times are stored as "start–end" joined by an en dash, the same separator used on submit.
    // Without a dash, the end falls back to the default.
    val t = initial?.time?.split("–")
    // Every field's state is keyed on the entry id, so opening a different entry resets the form,
    // and a new entry (null id) gets the defaults.
    var day by remember(initial?.id) { mutableStateOf(initial?.day ?: 1) }
    // Only an existing entry without a period opens in custom-time mode. New entries start in
    // lesson mode.
    var custom by remember(initial?.id) { mutableStateOf(initial != null && initial.period == null) }
    var period by remember(initial?.id) { mutableStateOf(initial?.period ?: 1) }
    var start by remember(initial?.id) { mutableStateOf(t?.getOrNull(0) ?: "14:00") }
    var end by remember(initial?.id) { mutableStateOf(t?.getOrNull(1) ?: "15:00") }
    var subject by remember(initial?.id) { mutableStateOf(initial?.subject.orEmpty()) }
    var room by remember(initial?.id) { mutableStateOf(initial?.room.orEmpty()) }
    var teacherId by remember(initial?.id) { mutableStateOf(initial?.teacherId) }
    var allow by remember(initial?.id) { mutableStateOf(initial?.allowActivity ?: false) }

    Text(title, fontWeight = FontWeight.SemiBold)
    val dropModifier = Modifier.fillMaxWidth()
    Row(
        modifier = Modifier.horizontalScroll(rememberScrollState()),
        horizontalArrangement = Arrangement.spacedBy(6.dp),
    ) {
        // Days are 1-based: chip index 0 selects day 1.
        DAYS.forEachIndexed { i, d -> FilterChip(selected = day == i + 1, onClick = { day = i + 1 }, label = { Text(d) }) }
    }
    Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
        FilterChip(selected = !custom, onClick = { custom = false }, label = { Text(tr("Hodina")) })
        FilterChip(selected = custom, onClick = { custom = true }, label = { Text("Vlastní čas / přestávka") })
    }
    if (!custom) {
        // Each bell entry is [start, end]; the list index is the period number.
        val opts = detail.bells.mapIndexed { i, b -> i to "$i. hodina (${b.getOrElse(0) { "" }}–${b.getOrElse(1) { "" }})" }
        Picker(tr("Hodina"), opts, period, { period = it }, modifier = dropModifier)
    } else {
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            OutlinedTextField(value = start, onValueChange = { start = it }, label = { Text("Od (HH:MM)") }, modifier = Modifier.weight(1f), singleLine = true)
            OutlinedTextField(value = end, onValueChange = { end = it }, label = { Text("Do (HH:MM)") }, modifier = Modifier.weight(1f), singleLine = true)
        }
    }
    OutlinedTextField(value = subject, onValueChange = { subject = it }, label = { Text("Předmět") }, modifier = Modifier.fillMaxWidth(), singleLine = true)
    if (teacherEditable) {
        // The null option comes first and stands for "no teacher". The cast widens the ids so both
        // parts of the list share the Pair<String?, String> type.
        val tOpts = listOf<Pair<String?, String>>(null to tr("– bez učitele –")) + detail.teachers.map { it.id as String? to it.name }
        Picker(tr("Učitel (nepovinné)"), tOpts, teacherId, { teacherId = it }, modifier = dropModifier)
    }
    OutlinedTextField(value = room, onValueChange = { room = it }, label = { Text("Učebna") }, modifier = Modifier.fillMaxWidth(), singleLine = true)
    Row(verticalAlignment = Alignment.CenterVertically) {
        Text(tr("Během hodiny nechat žákům zeď a zprávy zapnuté"), modifier = Modifier.weight(1f), fontSize = 14.sp)
        Switch(checked = allow, onCheckedChange = { allow = it })
    }
    // Only a blank subject disables submitting. A new entry is submitted with an empty id.
    Button(
        enabled = subject.isNotBlank(),
        onClick = {
            val body = buildJsonObject {
                put("day", kotlinx.serialization.json.JsonPrimitive(day))
                // Exactly one of time and period carries a value. The other is sent as an explicit
                // JSON null, so the body always holds both keys.
                if (custom) {
                    put("time", kotlinx.serialization.json.JsonPrimitive("$start–$end")); put("period", kotlinx.serialization.json.JsonNull)
                } else {
                    put("period", kotlinx.serialization.json.JsonPrimitive(period)); put("time", kotlinx.serialization.json.JsonNull)
                }
                put("subject", kotlinx.serialization.json.JsonPrimitive(subject))
                // When the teacher isn't editable, the key is left out entirely rather than sent
                // as null.
                if (teacherEditable) {
                    put("teacherId", teacherId?.let { kotlinx.serialization.json.JsonPrimitive(it) } ?: kotlinx.serialization.json.JsonNull)
                }
                put("room", kotlinx.serialization.json.JsonPrimitive(room))
                put("allowActivity", kotlinx.serialization.json.JsonPrimitive(allow))
            }
            onSubmit(body, initial?.id ?: "")
        },
    ) { Text(button) }
}
