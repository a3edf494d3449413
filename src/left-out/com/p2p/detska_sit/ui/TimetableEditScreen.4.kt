/*
 * Loads a school's timetable through the API and shows a form for adding a lesson and an editor
 * for the school's bell times. TimetableEditScreen holds the status message, the loaded detail and
 * a reload counter, and refetches whenever the school or the counter changes. LessonForm and
 * BellsCard keep only their own field state and pass a JSON body or bell list up. The screen's act
 * helper makes the API call, turns the outcome into a message and, on success, bumps the counter
 * so the timetable is fetched again.
 */
package com.p2p.detska_sit.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilterChip
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.runtime.toMutableStateList
import androidx.compose.ui.unit.dp
import com.p2p.detska_sit.api.ApiClient
import com.p2p.detska_sit.api.TimetableDetail
import com.p2p.detska_sit.api.TimetableEntryRow
import com.p2p.detska_sit.api.TimetableSchool
import com.p2p.detska_sit.i18n.tr
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

/** Názvy dnů; den v rozvrhu je pořadí v tomto seznamu počítané od 1. */
private val DAYS = listOf("Pondělí", "Úterý", "Středa", "Čtvrtek", "Pátek")

/** Obrazovka editace rozvrhu: přidání hodiny a časy zvonění školy. */
@Composable
fun TimetableEditScreen(api: ApiClient, schoolId: String? = null) {
    // Coroutines launched by act belong to this composition and are cancelled when the screen
    // leaves it.
    val scope = rememberCoroutineScope()
    var message by remember { mutableStateOf<UiMessage>(UiMessage.None) }
    // zvedá se po každé úspěšné změně, aby se rozvrh načetl znovu
    var reload by remember { mutableStateOf(0) }
    var detail by remember { mutableStateOf<TimetableDetail?>(null) }

    // A change of either key cancels a running fetch and starts a new one. If the first fetch
    // fails, detail stays null, so the spinner remains under the error message.
    LaunchedEffect(schoolId, reload) {
        try {
            detail = api.schoolTimetable(schoolId)
        } catch (e: CancellationException) {
            // Rethrown so that a fetch cancelled by a key change or by leaving the screen is not
            // shown as an error.
            throw e
        } catch (e: Exception) {
            message = UiMessage.Error(e.message ?: "")
        }
    }

    // spustí akci, ohlásí výsledek a po úspěchu načte rozvrh znovu
    fun act(ok: String, action: suspend () -> Unit): Job = scope.launch {
        // reload is bumped only after action returns without throwing, so a failed call leaves the
        // shown timetable as it was.
        message = try {
            action()
            reload++
            UiMessage.Success(ok)
        } catch (e: Exception) {
            UiMessage.Error(e.message ?: "")
        }
    }

    // Copied into a local so that the null check below smart-casts; a delegated state property
    // cannot be smart-cast.
    val d = detail
    Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
        message.Render()
        // return@Column ends only the Column content, so the message rendered above stays visible.
        if (d == null) {
            CircularProgressIndicator()
            return@Column
        }
        // With no schoolId, the first school in the detail is used. An empty school list gives
        // null.
        val school: TimetableSchool? = d.schools.firstOrNull { schoolId == null || it.id == schoolId }
        if (school == null) {
            Text(tr("Tato škola není v tvém účtu."))
            return@Column
        }
        // A teacher can be picked only when the detail lists teachers, and only then does the body
        // carry teacherId.
        LessonForm(
            detail = d,
            title = tr("Přidat hodinu"),
            button = tr("Přidat"),
            teacherEditable = d.teachers.isNotEmpty(),
            onSubmit = { body, ok ->
                act(ok) { api.addRecurring(school.id, body) }
            }
        )
        BellsCard(school.bells) { bells ->
            act(tr("Časy zvonění jsou uložené.")) { api.saveBells(school, bells) }
        }
    }
}

/**
 * Formulář jedné hodiny. Blok jde zadat číslem hodiny nebo vlastními časy začátku a konce.
 * Po odeslání nové hodiny se vyprázdní předmět a učebna.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun LessonForm(
    detail: TimetableDetail,
    initial: TimetableEntryRow? = null,
    title: String,
    button: String,
    teacherEditable: Boolean,
    onSubmit: (JsonObject, String) -> Unit
) {
    // remember has no key, so these values come from initial only on first composition. A new
    // lesson starts on day 1, period 1.
    var day by remember { mutableStateOf(initial?.day ?: 1) }
    // Custom times are on only for an existing entry that has no period, so a new lesson starts in
    // period mode.
    var custom by remember { mutableStateOf(initial?.period == null && initial != null) }
    var period by remember { mutableStateOf(initial?.period ?: 1) }
    var start by remember { mutableStateOf(initial?.start ?: "") }
    var end by remember { mutableStateOf(initial?.end ?: "") }
    var subject by remember { mutableStateOf(initial?.subject ?: "") }
    var room by remember { mutableStateOf(initial?.room ?: "") }
    var teacherId by remember { mutableStateOf<String?>(initial?.teacherId) }
    var allow by remember { mutableStateOf(initial?.allowActivity ?: false) }

    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
        Text(title)
        Row(horizontalArrangement = Arrangement.spacedBy(4.dp)) {
            // Chip index 0 stands for day 1, so the stored day runs from 1 to 5. The label is the
            // first two letters of the name.
            DAYS.forEachIndexed { i, d ->
                FilterChip(
                    selected = day == i + 1,
                    onClick = { day = i + 1 },
                    label = { Text(d.take(2)) }
                )
            }
        }
        Row {
            Switch(checked = custom, onCheckedChange = { custom = it })
            Text(tr("Vlastní časy"))
        }
        // Switching modes keeps both the period and the typed times in state, but only the active
        // mode is written into the body.
        if (!custom) {
            PeriodPicker(detail, period, onChange = { period = it })
        } else {
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                OutlinedTextField(value = start, onValueChange = { start = it }, label = { Text(tr("Začátek")) })
                OutlinedTextField(value = end, onValueChange = { end = it }, label = { Text(tr("Konec")) })
            }
        }
        // Input is cut to 80 characters here, and the room to 40 characters below.
        OutlinedTextField(value = subject, onValueChange = { subject = it.take(80) }, label = { Text(tr("Předmět")) })
        if (teacherEditable) {
            TeacherPicker(detail.teachers, teacherId, onChange = { teacherId = it })
        }
        OutlinedTextField(value = room, onValueChange = { room = it.take(40) }, label = { Text(tr("Učebna")) })
        Row {
            Checkbox(checked = allow, onCheckedChange = { allow = it })
            Text(tr("Povolit aktivitu"))
        }
        Button(onClick = {
            val body = buildJsonObject {
                put("day", day)
                put("subject", subject.trim())
                put("room", room.trim())
                put("allowActivity", allow)
                // When no teacher is chosen, an empty string is sent.
                if (teacherEditable) put("teacherId", teacherId ?: "")
                if (custom) {
                    put("start", start.trim())
                    put("end", end.trim())
                } else {
                    put("period", period)
                }
            }
            val ok = if (initial == null) {
                // The day maps back to its name by index, so day 3 reads DAYS[2], Středa.
                tr("Přidáno: {1} – {2}.", DAYS[day - 1], subject.trim())
            } else {
                tr("Upraveno: {1}.", subject.trim())
            }
            onSubmit(body, ok)
            if (initial == null) {
                subject = ""
                room = ""
            }
        }) { Text(button) }
    }
}

/** Tabulka zvonění: každý řádek je dvojice začátek–konec, uloží se najednou přes [onSave]. */
@Composable
private fun BellsCard(initial: List<List<String>>, onSave: (List<List<String>>) -> Unit) {
    // Keyed on initial, so a fresh bell list from the reload after a save replaces any local
    // edits. Every row must have at least two entries.
    val bells = remember(initial) { initial.toMutableStateList() }
    Card {
        Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
            bells.forEachIndexed { i, b ->
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    // The whole row is replaced rather than changed in place, so the state list
                    // registers the edit. Rows can be edited but not added or removed.
                    OutlinedTextField(value = b[0], onValueChange = { bells[i] = listOf(it, b[1]) })
                    OutlinedTextField(value = b[1], onValueChange = { bells[i] = listOf(b[0], it) })
                }
            }
            // toList passes a snapshot, so later edits do not change the list that was handed to
            // onSave.
            Button(onClick = { onSave(bells.toList()) }) { Text(tr("Uložit")) }
        }
    }
}
