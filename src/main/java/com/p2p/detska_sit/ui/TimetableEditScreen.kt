/*
 * Shows and edits the timetables of the user's groups and the bell times of their schools, through
 * ApiClient. TimetableEditScreen loads the overview once, keeps only one school's data when
 * schoolId is given, and selects the first group. A second effect fetches that group's detail
 * again whenever the selected group or the reload counter changes. The child sections get the
 * screen's MutableState holders and change them directly. Save, delete and bell actions go through
 * TimetableEditScreenAct, which shows the result message and bumps reload. The import card keeps
 * its own state and bumps reload through its callback after an applied import.
 */
package com.p2p.detska_sit.ui

import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.FilterChip
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.LocalTextStyle
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.p2p.detska_sit.api.ApiClient
import com.p2p.detska_sit.api.TimetableDetail
import com.p2p.detska_sit.api.TimetableEntryRow
import com.p2p.detska_sit.api.TimetableImportResult
import com.p2p.detska_sit.api.TimetableOverview
import com.p2p.detska_sit.api.TimetableSchool
import com.p2p.detska_sit.i18n.tr
import com.p2p.detska_sit.platform.rememberTextFilePicker
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject

/**
 * Index 0 is Monday, while an entry's day field is 1-based, so day d is shown as DAYS[d - 1]; this
 * order is also the order in which days are listed.
 */
private val DAYS = listOf(tr("Pondělí"), tr("Úterý"), tr("Středa"), tr("Čtvrtek"), tr("Pátek"), tr("Sobota"), tr("Neděle"))

/** Správné české skloňování - "hodina", "hodiny" nebo "hodin" podle čísla. */
private fun lessonsLabel(n: Int): String {
    // Only an exact match picks a form: 1 gives "1 hodina", 3 gives "3 hodiny", and 0, 5 or 22
    // fall to the else branch, giving "0 hodin", "5 hodin" and "22 hodin".
    val form = when {
        n == 1 -> "hodina"
        n in 2..4 -> "hodiny"
        else -> "hodin"
    }
    return "$n $form"
}

/**
 * Obrazovka pro úpravu rozvrhů skupin a zvonění škol.
 */
@Composable
fun TimetableEditScreen(api: ApiClient, schoolId: String? = null) {
    // Coroutines launched by the action helpers run in this scope, which Compose cancels when the
    // screen leaves composition.
    val scope = rememberCoroutineScope()
    // Null means "still loading" and shows the progress indicator; a failed load stores a default
    // TimetableOverview() instead, so the indicator stops.
    var overview by remember { mutableStateOf<TimetableOverview?>(null) }
    // Changing this value re-keys the detail effect below, which fetches the new group's
    // timetable.
    val groupId = remember { mutableStateOf<String?>(null) }
    val detail = remember { mutableStateOf<TimetableDetail?>(null) }
    val message = remember { mutableStateOf<UiMessage?>(null) }
    // Only changes of this counter matter: incrementing it refetches the detail even when the
    // selected group stays the same.
    val reload = remember { mutableStateOf(0) }
    // The id of the entry being edited, or null.
    val editing = remember { mutableStateOf<String?>(null) }

    // Keyed on Unit, so this runs once per entry into composition; a later change of schoolId does
    // not rerun it.
    LaunchedEffect(Unit) {
        // The code treats a null data as a failed load; the error goes to the banner below.
        val (data, error) = runAction(null) { api.timetableOverview() }
        // Se zadaným schoolId zůstanou jen skupiny a školy této školy.
        val displayData = data?.let { loaded ->
            if (schoolId == null) loaded
            else TimetableOverview(
                loaded.groups.filter { g -> g.schoolId == schoolId },
                loaded.schools.filter { s -> s.id == schoolId }
            )
        }
        // An empty overview leaves groupId null, so the detail effect returns before fetching.
        overview = displayData ?: TimetableOverview()
        // Setting the first group's id here is what starts the first detail fetch.
        groupId.value = displayData?.groups?.firstOrNull()?.id
        message.value = error
    }
    // Keyed on both values; Compose cancels a running fetch when either key changes and starts a
    // new one.
    LaunchedEffect(groupId.value, reload.value) {
        // No group selected means nothing to fetch.
        val current = groupId.value ?: return@LaunchedEffect
        val (data, error) = runAction(null) { api.timetableOf(current) }
        // A failed fetch stores null, which keeps the section on its progress indicator.
        detail.value = data
        // The message is only overwritten on error, so the success text set by an action just
        // before its reload stays visible after the refetch.
        if (error != null) message.value = error
    }

    Column(
        modifier = Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(14.dp)
    ) {
        Text(tr("Úprava rozvrhů"), fontSize = 24.sp, fontWeight = FontWeight.Bold, color = Slate900)
        Text(
            tr("Během hodin se žákům zeď a zprávy vypnou – u hodiny můžeš povolit výjimku (např. počítačový kurz)."),
            color = Slate500
        )
        MessageBanner(message.value)

        val current = overview
        // Three states: still loading, no editable groups, or the full editor.
        if (current == null) {
            CircularProgressIndicator()
        } else if (current.groups.isEmpty()) {
            Text(
                tr("Nemáš žádnou třídu ani kroužek, jejichž rozvrh bys mohl(a) upravovat."
                        + " Upravuje ho správce školy, třídní učitel nebo vedoucí kroužku."),
                color = Slate500
            )
        } else {
            // Import rozvrhu pro školy, do kterých skupiny patří.
            val importGroups = current.groups
                .map { it.schoolId to it.schoolName }
                .distinct()
            // The (schoolId, schoolName) pairs are made distinct, so a school with several groups
            // is offered once; an applied import bumps reload so the selected group's detail is
            // fetched again.
            TimetableImportCard(api, importGroups) { reload.value += 1 }

            // The holders themselves are passed, so writes inside the section recompose this
            // screen.
            SectionCard(tr("Rozvrh skupiny")) {
                // State is passed as MutableState so the section reads and writes this screen's
                // state rather than a copy.
                timetableSection(current, scope, api, groupId, detail, editing, message, reload)
            }
            // Časy zvonění pro každou školu.
            for (school in current.schools) {
                // Each school gets its own card; the saved lines are the bell rows, each as
                // [start, end].
                BellsCard(school) { lines -> schoolBellsSave(api, school, scope, message, reload, lines) }
            }
        }
    }
}

@Composable
private fun BellsCard(
    school: TimetableSchool,
    onSave: (List<List<String>>) -> Unit
) {
    // The school's name fills the {1} placeholder of the translated title.
    SectionCard(tr("🔔 Časy zvonění – {1}", school.name)) { bellsCardContent(school, onSave) }
}

@Composable
private fun TimetableImportCard(
    api: ApiClient,
    schools: List<Pair<String, String>>,
    onImported: () -> Unit
) {
    // Each pair is (school id, school name); the card keeps its own form state.
    SectionCard(tr("📥 Import rozvrhu")) { timetableImportCardContent(schools, api, onImported) }
}

// Čtení a zápis stavu obrazovky rozvrhu.
private fun TimetableEditScreenOverview(s: MutableState<TimetableOverview?>): TimetableOverview? = s.value
/**
 * Each getter returns and each setter replaces the .value of the holder passed in.
 */
private fun setTimetableEditScreenOverview(s: MutableState<TimetableOverview?>, v: TimetableOverview?) { s.value = v }
private fun TimetableEditScreenGroupId(s: MutableState<String?>): String? = s.value
private fun setTimetableEditScreenGroupId(s: MutableState<String?>, v: String?) { s.value = v }
private fun TimetableEditScreenDetail(s: MutableState<TimetableDetail?>): TimetableDetail? = s.value
private fun setTimetableEditScreenDetail(s: MutableState<TimetableDetail?>, v: TimetableDetail?) { s.value = v }
private fun TimetableEditScreenMessage(s: MutableState<UiMessage?>): UiMessage? = s.value
private fun setTimetableEditScreenMessage(s: MutableState<UiMessage?>, v: UiMessage?) { s.value = v }
private fun TimetableEditScreenReload(s: MutableState<Int>): Int = s.value
private fun setTimetableEditScreenReload(s: MutableState<Int>, v: Int) { s.value = v }

private fun TimetableEditScreenEditing(s: MutableState<String?>): String? = s.value

internal fun setTimetableEditScreenEditing(s: MutableState<String?>, v: String?) { s.value = v }

// Spustí akci, zobrazí její výsledek a po úspěchu vyvolá znovunačtení.
private fun TimetableEditScreenAct(scope: CoroutineScope, message: MutableState<UiMessage?>, reload: MutableState<Int>, ok: String, action: suspend () -> Unit): Job = scope.launch {
    // The success text ok is handed to runAction; msg, success text or error, always replaces the
    // banner message.
    val (result, msg) = runAction(ok) { action() }
    setTimetableEditScreenMessage(message, msg)
    // Reload is bumped only when runAction returns a result, which the code takes as success; this
    // retriggers the detail effect of the screen.
    if (result != null) setTimetableEditScreenReload(reload, TimetableEditScreenReload(reload) + 1)
}

// Čtení a zápis stavu formuláře hodiny.
private fun LessonFormDay(s: MutableState<Int>): Int = s.value
private fun setLessonFormDay(s: MutableState<Int>, v: Int) { s.value = v }
private fun LessonFormCustom(s: MutableState<Boolean>): Boolean = s.value
private fun setLessonFormCustom(s: MutableState<Boolean>, v: Boolean) { s.value = v }
private fun LessonFormPeriod(s: MutableState<Int>): Int = s.value
private fun setLessonFormPeriod(s: MutableState<Int>, v: Int) { s.value = v }
private fun LessonFormStart(s: MutableState<String>): String = s.value
private fun setLessonFormStart(s: MutableState<String>, v: String) { s.value = v }
private fun LessonFormEnd(s: MutableState<String>): String = s.value
private fun setLessonFormEnd(s: MutableState<String>, v: String) { s.value = v }
private fun LessonFormSubject(s: MutableState<String>): String = s.value
private fun setLessonFormSubject(s: MutableState<String>, v: String) { s.value = v }
private fun LessonFormRoom(s: MutableState<String>): String = s.value
private fun setLessonFormRoom(s: MutableState<String>, v: String) { s.value = v }
private fun LessonFormTeacherId(s: MutableState<String>): String = s.value
private fun setLessonFormTeacherId(s: MutableState<String>, v: String) { s.value = v }

// --- Řízení Dialog pro import Rozvrhu ---
private fun runTimetableImport(
    scope: CoroutineScope,
    onImported: () -> Unit,
    api: ApiClient,
    schoolIdState: MutableState<String>,
    textState: MutableState<String>,
    resultState: MutableState<TimetableImportResult?>,
    messageState: MutableState<UiMessage?>,
    apply: Boolean
): Job = scope.launch {
    // The holders are read inside the coroutine, so the values in effect when it runs are sent,
    // not those at the click.
    val (r, msg) = runAction(null) {
        api.importTimetable(schoolIdState.value, textState.value, apply)
    }
    // The previous result is replaced even by null, so a failure also clears the old result.
    resultState.value = r
    messageState.value = msg
    // A successful applied import clears the input and notifies the caller.
    if (r?.applied == true) {
        // Only an applied import clears the text and calls onImported; a check leaves both
        // untouched.
        textState.value = ""
        onImported()
    }
}

/**
 * --- Obslužné metody a Karty spuštěné operace ---
 */

private fun onGroupPicked(
    groupId: MutableState<String?>,
    detail: MutableState<TimetableDetail?>,
    editing: MutableState<String?>,
    pickedId: String?
) {
    // Picking a group clears the detail, so the spinner shows until the new fetch arrives.
    groupId.value = pickedId
    detail.value = null
    // The edit form is closed because the edited entry id belongs to the previous group.
    editing.value = null
}

private fun onEntrySaved(
    api: ApiClient,
    entry: TimetableEntryRow,
    editing: MutableState<String?>,
    scope: CoroutineScope,
    message: MutableState<UiMessage?>,
    reload: MutableState<Int>,
    body: JsonObject,
    ok: String
) {
    // The edit form closes only after updateTimetableEntry returns without throwing, so a failed
    // save keeps the form open with its input.
    TimetableEditScreenAct(scope, message, reload, ok) {
        api.updateTimetableEntry(entry.id, body)
        editing.value = null
    }
}

private fun startEditing(entry: TimetableEntryRow, editing: MutableState<String?>) {
    // Only one entry can be in edit mode, since editing holds a single id.
    editing.value = entry.id
}

private fun onEntryDelete(
    entry: TimetableEntryRow,
    api: ApiClient,
    scope: CoroutineScope,
    message: MutableState<UiMessage?>,
    reload: MutableState<Int>
) {
    // The success text uses the subject captured at the click, because the entry is gone after the
    // reload.
    TimetableEditScreenAct(
        scope,
        message,
        reload,
        tr("Smazáno: {1}.", entry.subject)
    ) {
        api.deleteTimetableEntry(entry.id)
    }
}

private fun onGroupSaved(
    api: ApiClient,
    groupId: String,
    scope: CoroutineScope,
    message: MutableState<UiMessage?>,
    reload: MutableState<Int>,
    body: JsonObject,
    ok: String
) {
    // The new entry is added to groupId, which the caller reads from the selected group when
    // composing the add form.
    TimetableEditScreenAct(scope, message, reload, ok) {
        api.addTimetableEntry(groupId, body)
    }
}

/**
 * Obsah karty zvončekov: pre každú hodinu riadok s časom začiatku a konca, pod nimi tlačidlo na uloženie.
 */
@Composable
private fun ColumnScope.bellsCardContent(school: TimetableSchool, onSave: (List<List<String>>) -> Unit) {
    // Each bell is normalised to exactly two entries; missing ones become "".
    val bells = remember(school.id) {
        // Remembered per school.id, so edits survive recompositions; each row is cut or padded to
        // two items, e.g. ["8:00"] becomes ["8:00", ""] and ["8:00", "8:45", "x"] becomes ["8:00",
        // "8:45"].
        mutableStateListOf<List<String>>().apply {
            school.bells.forEach { pair ->
                add(listOf(pair.getOrElse(0) { "" }, pair.getOrElse(1) { "" }))
            }
        }
    }
    // The list index is the period number shown, so the first row reads "0. hod", matching the
    // period numbering used by the lesson picker.
    bells.forEachIndexed { i, row ->
        Row(
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            Text(
                "$i. hod",
                modifier = Modifier.width(56.dp),
                color = Slate500,
                fontSize = 14.sp,
            )
            OutlinedTextField(
                value = row[0],
                onValueChange = { v -> bells[i] = listOf(v, row[1]) },
                modifier = Modifier.weight(1f),
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                singleLine = true,
            )
            Text("–")
            OutlinedTextField(
                value = row[1],
                onValueChange = { v -> bells[i] = listOf(row[0], v) },
                modifier = Modifier.weight(1f),
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                singleLine = true,
            )
        }
    }
    // The state list is copied, so the saved list does not change with later edits.
    Button(onClick = { onSave(bells.toList()) }) { Text(tr("Uložit zvonění")) }
}

// Editing the school id clears the previous import result.
private fun onImportSchoolIdChange(
    schoolIdState: MutableState<String>,
    resultState: MutableState<TimetableImportResult?>,
    schoolId: String,
) {
    // Any change of school invalidates the earlier import result.
    schoolIdState.value = schoolId
    resultState.value = null
}

// Editing the import text clears the previous import result.
private fun onImportTextChange(
    textState: MutableState<String>,
    resultState: MutableState<TimetableImportResult?>,
    text: String,
) {
    // Any change of text invalidates the earlier import result.
    textState.value = text
    resultState.value = null
}

// Content of the timetable import card: sample file links, the school picker, the file text field,
// the check/import buttons and the import result.
@Composable
private fun ColumnScope.timetableImportCardContent(schools: List<Pair<String, String>>, api: ApiClient, onImported: () -> Unit) {
    val scope = rememberCoroutineScope()
    val uriHandler = LocalUriHandler.current
    // Defaults to the first school's id; with no schools it stays null, which disables checking.
    var schoolId by remember { mutableStateOf(schools.firstOrNull()?.first) }
    var text by remember { mutableStateOf("") }
    var result by remember { mutableStateOf<TimetableImportResult?>(null) }
    var message by remember { mutableStateOf<UiMessage?>(null) }
    // The desktop file picker fills the text field with the chosen file.
    val picker = rememberTextFilePicker { content, _ -> text = content; result = null }

    // apply = false only checks the file, apply = true replaces the timetable.
    fun run(apply: Boolean) {
        // Without a selected school nothing is sent.
        val id = schoolId ?: return
        // The sent text is kept to compare it with the field once the response arrives.
        val sentText = text
        scope.launch {
            try {
                // Any exception from this call is shown through friendlyError in the catch below.
                val r = api.importTimetable(id, sentText, apply)
                // A check of input that changed meanwhile is not shown, so it cannot enable the import.
                if (r.applied || (text == sentText && schoolId == id)) result = r
                // A successful response clears any earlier error.
                message = null
                if (r.applied) onImported()
            } catch (e: Exception) {
                message = UiMessage(friendlyError(e), true)
            }
        }
    }

    Text(
        tr("Vlož obsah souboru s rozvrhem (text, nebo tabulku zkopírovanou z Excelu se středníky). Každá skupina v souboru dostane přesně rozvrh ze souboru."),
        color = Slate500, fontSize = 13.sp
    )
    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        // Both sample files are opened through the platform URI handler at the URL built by
        // absoluteUrl.
        OutlinedButton(onClick = { uriHandler.openUri(absoluteUrl("/vzor-rozvrh.csv")) }) { Text(tr("Vzor pro Excel")) }
        OutlinedButton(onClick = { uriHandler.openUri(absoluteUrl("/vzor-rozvrh.txt")) }) { Text(tr("Vzor jako text")) }
        Button(onClick = picker) { Text(tr("Vybrat soubor (.txt)")) }
    }
    // With one school the picker is hidden and the default from schoolId is used.
    if (schools.size > 1) {
        Picker(tr("Škola"), schools, schoolId, { schoolId = it; result = null }, Modifier.fillMaxWidth())
    }
    OutlinedTextField(
        text,
        { text = it; result = null },
        modifier = Modifier.fillMaxWidth(),
        textStyle = LocalTextStyle.current.copy(fontSize = 13.sp, fontFamily = FontFamily.Monospace),
        label = { Text(tr("Obsah souboru")) },
        placeholder = { Text(tr("[TŘÍDA 5.B]\nPo 1 Matematika (Učitel) [U12]")) },
        minLines = 5
    )
    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        // Checking needs non-blank text and a selected school.
        OutlinedButton(onClick = { run(false) }, enabled = text.isNotBlank() && schoolId != null) { Text(tr("Zkontrolovat")) }
        // Importing needs a successful check that is not yet applied; since edits clear result,
        // changed input must be checked again first.
        Button(onClick = { run(true) }, enabled = result?.ok == true && result?.applied == false) { Text(tr("Nahrát rozvrh")) }
    }
    MessageBanner(message)
    result?.let { r ->
        if (r.applied) Text(tr("✅ Rozvrh je nahraný."), color = tc(0xFF047857), fontWeight = FontWeight.Medium)
        r.groups.forEach { g ->
            val suffix = if (r.applied) "" else tr(" (nyní {1}, nahradí se)", g.before)
            // E.g. group "5.B" with lessons 3 and before 5, not applied, gives "5.B: 3 hodiny
            // (nyní 5, nahradí se)".
            Text("${g.name}: ${lessonsLabel(g.lessons)}$suffix", fontSize = 14.sp)
        }
        // At most 20 errors and 20 warnings are listed.
        r.errors.take(20).forEach { Text(tr("Řádek {1}: {2}", it.line, it.message), color = Rose600, fontSize = 13.sp) }
        r.warnings.take(20).forEach { Text(tr("Řádek {1}: {2}", it.line, it.message), color = tc(0xFF92400E), fontSize = 13.sp) }
        // Shown only for a passed check that is still waiting for "Nahrát rozvrh".
        if (r.ok && !r.applied) Text(tr("Vše v pořádku – klepni na „Nahrát rozvrh“."), color = Slate500, fontSize = 13.sp)
    }
}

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
    // Time is split on the en dash: "14:00–15:30" gives start "14:00" and end "15:30"; a time
    // without a dash leaves end at its "15:00" default.
    val timeParts = initial?.time?.split("–")
    // All fields are keyed on the entry id, so they reset when another entry is opened; the add
    // form's key is always null, so its fields persist across reloads.
    var day by remember(initial?.id) { mutableStateOf(initial?.day ?: 1) }
    // An existing entry without a period uses custom time; a new entry starts in period mode.
    var custom by remember(initial?.id) { mutableStateOf(initial != null && initial.period == null) }
    var period by remember(initial?.id) { mutableStateOf(initial?.period ?: 1) }
    var start by remember(initial?.id) { mutableStateOf(timeParts?.getOrNull(0) ?: "14:00") }
    var end by remember(initial?.id) { mutableStateOf(timeParts?.getOrNull(1) ?: "15:00") }
    var subject by remember(initial?.id) { mutableStateOf(initial?.subject.orEmpty()) }
    var room by remember(initial?.id) { mutableStateOf(initial?.room.orEmpty()) }
    // Null stands for "no teacher", matching the first picker option below.
    var teacherId by remember(initial?.id) { mutableStateOf(initial?.teacherId) }
    var allow by remember(initial?.id) { mutableStateOf(initial?.allowActivity ?: false) }

    Text(title, fontWeight = FontWeight.SemiBold)
    val dropModifier = Modifier.fillMaxWidth()
    Row(
        modifier = Modifier.horizontalScroll(rememberScrollState()),
        horizontalArrangement = Arrangement.spacedBy(6.dp),
    ) {
        // Chips store day as 1-based, i + 1, matching the entry day field.
        DAYS.forEachIndexed { i, d -> FilterChip(selected = day == i + 1, onClick = { day = i + 1 }, label = { Text(d) }) }
    }
    Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
        FilterChip(selected = !custom, onClick = { custom = false }, label = { Text(tr("Vyučovací hodina")) })
        FilterChip(selected = custom, onClick = { custom = true }, label = { Text(tr("Vlastní čas (kroužek)")) })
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
    OutlinedTextField(value = subject, onValueChange = { subject = it }, label = { Text(tr("Předmět / činnost")) }, modifier = Modifier.fillMaxWidth(), singleLine = true)
    if (teacherEditable) {
        // The null option comes first and stands for "no teacher".
        val tOpts = listOf<Pair<String?, String>>(null to tr("– bez učitele –")) + detail.teachers.map { it.id to it.name }
        Picker(tr("Učitel (nepovinné)"), tOpts, teacherId, { teacherId = it }, modifier = dropModifier)
    }
    OutlinedTextField(value = room, onValueChange = { room = it }, label = { Text(tr("Učebna (nepovinné)")) }, modifier = Modifier.fillMaxWidth(), singleLine = true)
    Row(verticalAlignment = Alignment.CenterVertically) {
        Text(tr("Během hodiny nechat žákům zeď a zprávy zapnuté"), modifier = Modifier.weight(1f), fontSize = 14.sp)
        Switch(checked = allow, onCheckedChange = { allow = it })
    }
    // Only a blank subject disables submitting.
    Button(
        enabled = subject.isNotBlank(),
        onClick = {
            val body = buildJsonObject {
                // E.g. custom times "14:00" and "15:30" send time "14:00–15:30" with period null;
                // period mode sends period with time null, so switching modes clears the other
                // field on the server side.
                put("day", kotlinx.serialization.json.JsonPrimitive(day))
                if (custom) {
                    put("time", kotlinx.serialization.json.JsonPrimitive("$start–$end")); put("period", kotlinx.serialization.json.JsonNull)
                } else {
                    put("period", kotlinx.serialization.json.JsonPrimitive(period)); put("time", kotlinx.serialization.json.JsonNull)
                }
                put("subject", kotlinx.serialization.json.JsonPrimitive(subject))
                // When the teacher is not editable, teacherId is left out of the body instead of
                // being sent as null.
                if (teacherEditable) {
                    put("teacherId", teacherId?.let { kotlinx.serialization.json.JsonPrimitive(it) } ?: kotlinx.serialization.json.JsonNull)
                }
                // The room is always sent, as an empty string when left blank.
                put("room", kotlinx.serialization.json.JsonPrimitive(room))
                put("allowActivity", kotlinx.serialization.json.JsonPrimitive(allow))
            }
            val ok = if (initial == null) {
                // Day comes from the chips, so day - 1 stays within DAYS.
                tr("Přidáno: {1} – {2}.", DAYS[day - 1], subject.trim())
            } else {
                tr("Upraveno: {1}.", subject.trim())
            }
            onSubmit(body, ok)
            // A new lesson's subject and room are cleared for the next one.
            if (initial == null) {
                // Day, period, times, teacher and the switch stay as they were for adding similar
                // lessons.
                subject = ""
                room = ""
            }
        },
    ) { Text(button) }
}

/** Rozvrh skupiny vybrané v nabídce. Skupiny s omezeným přístupem nesou
 * „– jen moje hodiny“; upravit jde jen hodiny, u kterých je to povoleno,
 * mazat a přidávat jen s plným oprávněním. */
@Composable
private fun ColumnScope.timetableSection(
    overview: TimetableOverview,
    scope: CoroutineScope,
    api: ApiClient,
    groupId: MutableState<String?>,
    detail: MutableState<TimetableDetail?>,
    editing: MutableState<String?>,
    message: MutableState<UiMessage?>,
    reload: MutableState<Int>,
) {
    // Limited groups get the " – jen moje hodiny" suffix; picking one goes through onGroupPicked,
    // which also resets the detail and the edit form.
    Picker(
        tr("Skupina"),
        overview.groups.map { it.id to "${it.name} (${it.schoolName})" +
            if (it.limited) tr(" – jen moje hodiny") else "" },
        groupId.value, { onGroupPicked(groupId, detail, editing, it) }, Modifier.fillMaxWidth(),
    )
    val d = detail.value
    // While the detail loads nothing else renders, including the add form.
    if (d == null) {
        CircularProgressIndicator()
        return
    }
    if (d.entries.isEmpty()) Text(tr("Rozvrh je zatím prázdný."), color = slate500, fontSize = 14.sp)
    // Days are listed in DAYS order; entries with a day outside 1..7 match no index and are not
    // shown.
    DAYS.forEachIndexed { i, day ->
        val dayEntries = d.entries.filter { it.day == i + 1 }
        if (dayEntries.isNotEmpty()) {
            Text(day, fontSize = 14.sp, fontWeight = FontWeight.SemiBold)
            dayEntries.forEach { e ->
                if (editing.value == e.id) {
                    LessonForm(
                        d, e, tr("Upravit hodinu"), tr("Uložit"),
                        teacherEditable = d.full,
                        onSubmit = { fields, ok -> onEntrySaved(api, e, editing, scope, message, reload, fields, ok) },
                    )
                    // Cancelling only closes the form; nothing is sent.
                    TextButton(onClick = { editing.value = null }) { Text(tr("Zrušit")) }
                } else {
                    Row(horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically) {
                        Column(Modifier.weight(1f)) {
                            // E.g. period 2, time "8:55–9:40", subject "Matematika" give "2. hod ·
                            // 8:55–9:40  Matematika"; entries without a period have no prefix.
                            val prefix = e.period?.let { "$it. hod · " } ?: ""
                            Text(
                                "$prefix${e.time}  ${e.subject}",
                                fontSize = 14.sp, fontWeight = FontWeight.Medium,
                            )
                            // Null teacher or room is dropped, e.g. a null room with allowActivity
                            // true gives "<teacher> · 💻 výjimka".
                            val extra = listOfNotNull(
                                e.teacher, e.room, if (e.allowActivity) tr("💻 výjimka") else null,
                            ).joinToString(" · ")
                            if (extra.isNotEmpty()) Text(extra, color = slate500, fontSize = 12.sp)
                        }
                        // Upravit mohu jen svoje hodiny.
                        if (e.canEdit) {
                            TextButton(onClick = { startEditingLesson(e, editing) }) { Text(tr("Upravit")) }
                        }
                        if (d.full) {
                            // Deleting is offered only with full access to the group, independent
                            // of canEdit.
                            TextButton(onClick = { onEntryDelete(e, api, scope, message, reload) }) { Text(tr("Smazat")) }
                        }
                    }
                }
            }
        }
    }
    HorizontalDivider(color = slate200)
    // Přidat — plný formulář jen pro plné oprávnění; limitovaný vidí jen
    // vysvětlení.
    val gid = groupId.value!!
    if (d.full) {
        // With initial null, LessonForm shows an empty add form whose submit adds the entry to
        // gid.
        LessonForm(
            d, null, tr("Přidat do rozvrhu"), tr("Přidat"),
            onSubmit = { fields, ok -> onGroupSaved(api, gid, scope, message, reload, fields, ok) },
        )
    } else {
        Text(
            tr("V této skupině učíš – upravit můžeš své hodiny. Celý rozvrh spravuje třídní učitel, vedoucí, metodik nebo správce školy."),
            color = slate500, fontSize = 13.sp,
        )
    }
}

private fun startEditingLesson(e: TimetableEntryRow, editing: MutableState<String?>) {
    // Setting this id swaps that entry's row for the edit form and closes any other open one.
    editing.value = e.id
}

/**
 * The reload bump refetches the selected group's detail, whose bells feed the lesson picker in
 * LessonForm.
 */
private fun schoolBellsSave(
    api: ApiClient,
    school: TimetableSchool,
    scope: CoroutineScope,
    message: MutableState<UiMessage?>,
    reload: MutableState<Int>,
    lines: List<List<String>>,
): Job = TimetableEditScreenAct(scope, message, reload, tr("Časy zvonění jsou uložené.")) { saveBellsForSchool(api, school, lines) }
