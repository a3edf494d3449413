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
import com.p2p.detska_sit.api.Restriction
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Button
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.DatePicker
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilterChip
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.TextButton
import androidx.compose.material3.rememberDatePickerState
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.text.style.TextDecoration
import com.p2p.detska_sit.api.ApiClient
import com.p2p.detska_sit.api.CalendarData
import com.p2p.detska_sit.api.CalendarEvent
import com.p2p.detska_sit.api.NotesData
import com.p2p.detska_sit.api.PersonCalendar
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import java.time.Instant
import java.time.LocalDateTime
import java.time.LocalTime
import java.time.ZoneId
import java.time.ZoneOffset
import java.time.format.DateTimeFormatter
import kotlin.time.Duration
import kotlin.time.Duration.Companion.days
import kotlin.time.Duration.Companion.hours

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

/**
 * Timetable screen. Loads the calendar whenever [reload] changes and shows it
 * inside [Screen].
 */
@Composable
fun CalendarScreen(api: ApiClient) {
    val data = remember { mutableStateOf<CalendarData?>(null) }
    val message = remember { mutableStateOf<UiMessage?>(null) }
    // Counter whose only job is to restart the load effect.
    val reload = remember { mutableStateOf(0) }
    val person = remember { mutableStateOf(0) }
    val day = remember { mutableStateOf<Int?>(null) }
    val scope = rememberCoroutineScope()
    // Keyed on reload, so each increment re-fetches the calendar. A failed fetch keeps the
    // previous data and only replaces the message.
    LaunchedEffect(reload.value) {
        val (result, err) = runAction(null) { api.calendar() }
        result?.let { data.value = it }
        err?.let { message.value = it }
    }
    Screen(tr("Rozvrh")) {
        calendarScreenContent(message, data, person, day, scope, api, reload)
    }
}

private fun selectPerson(i: Int, person: MutableState<Int>) {
    person.value = i
}

@Composable
private fun PersonName(c: PersonCalendar) = Text(c.name)

private fun selectDay(n: Int, day: MutableState<Int?>) {
    day.value = n
}

// Two-letter day abbreviation, marked when it is today
@Composable
private fun DayLabel(n: Int, d: CalendarData) =
    Text(DAY_NAMES[n - 1].take(2) + if (n == d.now.day) " •" else "")

/**
 * Names the action that flips allowActivity, so it offers cancelling when the exception is already
 * on.
 */
@Composable
private fun RowScope.AllowActivityLabel(e: CalendarEvent) =
    Text(if (e.allowActivity) tr("Zrušit výjimku")
         else tr("Povolit zeď a zprávy (výjimka)"))

@Composable
private fun ColumnScope.CalendarEventCard(e: CalendarEvent, scope: CoroutineScope, api: ApiClient, message: MutableState<UiMessage?>, reload: MutableState<Int>, now: Boolean) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        // Fixní šířka pro sloupec s časem → všechny tituly začínají ve stejném x.
        Text(e.time, color = slate500, fontSize = 13.sp, modifier = Modifier.width(96.dp))
        Column(Modifier.weight(1f)) {
            // A null period adds no prefix, so period 3 with title "Math" shows "3. Math", and
            // without a period just "Math".
            val title = (e.period?.let { "$it. " } ?: "") + e.title
            Text(
                title,
                fontWeight = FontWeight.SemiBold,
                color = if (e.groupType == "CLUB") tc(0xFF065F46) else tc(0xFF312E81),
            )
            // Null fields are dropped before joining, so no stray " · " separators appear; if all
            // three are null the line is empty.
            val sub = listOfNotNull(e.groupName, e.teacher, e.room).joinToString(" · ")
            Text(sub, color = slate500, fontSize = 13.sp)
        }
        if (now) Text(tr("TEĎ"), color = indigo600, fontSize = 12.sp, fontWeight = FontWeight.Bold)
    }
    if (e.allowActivity) {
        Text(tr("💻 Během hodiny jsou zeď a zprávy povolené"), color = tc(0xFF047857), fontSize = 12.sp)
    }
    if (e.canSetException) {
        // The request runs in the passed scope, not during composition; zero padding keeps the
        // button aligned with the text above.
        TextButton(onClick = { scope.launch { toggleCalendarEvent(e, api, message, reload) } }, contentPadding = PaddingValues(0.dp)) {
            AllowActivityLabel(e)
        }
    }
}

// The calendar screen's content: the person and day chips and the event cards.
@Composable
private fun ColumnScope.calendarScreenContent(
    messageState: MutableState<UiMessage?>,
    dataState: MutableState<CalendarData?>,
    personState: MutableState<Int>,
    dayState: MutableState<Int?>,
    scope: CoroutineScope,
    api: ApiClient,
    reloadState: MutableState<Int>,
) {
    Text(
        tr("Školní vyučování a kroužky. Během vyučování se žákům zeď a zprávy samy vypnou – pokud učitel nedá výjimku."),
        color = Slate500,
    )
    MessageBanner(messageState.value)
    val data = dataState.value
    // Nothing below may read data until it has loaded, so the spinner ends this call.
    if (data == null) {
        CircularProgressIndicator()
        return
    }
    // With a single calendar there is nothing to pick, so the person chips are left out.
    if (data.calendars.size > 1) {
        Row(
            modifier = Modifier.horizontalScroll(rememberScrollState()),
            horizontalArrangement = Arrangement.spacedBy(6.dp),
        ) {
            data.calendars.forEachIndexed { index, person ->
                FilterChip(
                    selected = index == personState.value,
                    onClick = { selectPerson(index, personState) },
                    label = { PersonName(person) },
                )
            }
        }
    }
    // getOrNull turns a person index past the end of the list into an empty schedule, avoiding a
    // crash.
    val events = data.calendars.getOrNull(personState.value)?.events ?: emptyList()
    if (events.isEmpty()) {
        Text(
            tr("Rozvrh zatím nikdo nenahrál. Nahrává ho správce školy nebo třídní učitel."),
            color = Slate500,
        )
        return
    }
    // Weekend days are only offered when some event falls on them.
    val range = if (events.any { it.day >= 6 }) 1..7 else 1..5
    // Fallback order is the user's chosen day, then today if it lies in the offered range, else
    // day 1. On a Saturday (6) with range 1..5, day 1 is shown.
    val shown = dayState.value ?: data.now.day.takeIf { it in range } ?: 1
    Row(
        modifier = Modifier.horizontalScroll(rememberScrollState()),
        horizontalArrangement = Arrangement.spacedBy(6.dp),
    ) {
        for (day in range) {
            FilterChip(
                selected = day == shown,
                onClick = { selectDay(day, dayState) },
                label = { DayLabel(day, data) },
            )
        }
    }
    // Days are numbered from 1, so day 1 reads index 0.
    Text(DAY_NAMES[shown - 1], color = Slate900, fontWeight = FontWeight.SemiBold)
    val today = events.filter { it.day == shown }
    if (today.isEmpty()) Text(tr("V tento den nic není."), color = Slate500)
    for (event in today) {
        // The end minute is exclusive. An event from 480 to 525 is current for minutes 480 through
        // 524, not at 525.
        val isCurrent =
            event.day == data.now.day && event.start <= data.now.minutes && data.now.minutes < event.end
        Card(isCurrent) { CalendarEventCard(event, scope, api, messageState, reloadState, isCurrent) }
    }
}

/** The ISO instant [after] from now, or null for no reminder. */
internal fun remindAt(after: Duration?): String? =
    after?.let { Instant.now().plusMillis(it.inWholeMilliseconds).toString() }

/**
 * Reminder choice: the presets, or "Další" for an exact day and time. A time that has already
 * passed is not accepted.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun ReminderChoice(
    selected: Duration?,
    exact: PickedReminder?,
    onPreset: (Duration?) -> Unit,
    onExact: (PickedReminder) -> Unit,
) {
    var picking by remember { mutableStateOf(false) }
    val presets = listOf(null to tr("Bez upomínky"), 1.hours to tr("Za hodinu"), 3.hours to tr("Za 3 hodiny"),
        1.days to tr("Zítra"), 7.days to tr("Za týden"))
    Row(Modifier.horizontalScroll(rememberScrollState()), horizontalArrangement = Arrangement.spacedBy(6.dp)) {
        presets.forEach { (after, label) ->
            FilterChip(selected = exact == null && !picking && after == selected,
                onClick = { picking = false; onPreset(after) }, label = { Text(label) })
        }
        FilterChip(selected = exact != null || picking, onClick = { picking = !picking }, label = { Text(exact?.label ?: tr("Další")) })
    }
    if (!picking) return
    Text(tr("Vybrat datum a čas"), color = Slate900, fontWeight = FontWeight.SemiBold)
    // The picker counts days in UTC milliseconds, so today is passed as its UTC midnight.
    val date = rememberDatePickerState(initialSelectedDateMillis = java.time.LocalDate.now().atStartOfDay(ZoneOffset.UTC).toInstant().toEpochMilli())
    DatePicker(date, title = null, headline = null, showModeToggle = false)
    var time by remember { mutableStateOf("") }
    var past by remember { mutableStateOf(false) }
    val clock = runCatching { LocalTime.parse(time.trim().padStart(5, '0')) }.getOrNull()
    OutlinedTextField(time, { time = it; past = false }, label = { Text(tr("V kolik hodin?")) },
        placeholder = { Text("HH:MM") }, singleLine = true)
    if (past) Text(tr("Ten čas už byl – vyber pozdější."), color = Rose600, fontSize = 13.sp)
    Button(enabled = clock != null && date.selectedDateMillis != null, onClick = {
        val day = Instant.ofEpochMilli(date.selectedDateMillis!!).atZone(ZoneOffset.UTC).toLocalDate()
        val at = LocalDateTime.of(day, clock!!).atZone(ZoneId.systemDefault())
        if (!at.toInstant().isAfter(Instant.now())) {
            past = true
        } else {
            picking = false
            onExact(PickedReminder(at.toInstant().toString(), DateTimeFormatter.ofPattern("d. M. H:mm").format(at)))
        }
    }) { Text(tr("Hotovo")) }
}

/** Notes: one's own with reminder, done, sharing and delete; below them the notes shared with one. */
@Composable
fun NotesScreen(api: ApiClient) {
    var data by remember { mutableStateOf<NotesData?>(null) }
    var message by remember { mutableStateOf<UiMessage?>(null) }
    var reload by remember { mutableStateOf(0) }
    val text = remember { mutableStateOf("") }
    val remind = remember { mutableStateOf<Duration?>(null) }
    val exact = remember { mutableStateOf<PickedReminder?>(null) }
    // "remind:<id>" or "share:<id>": the one note whose reminder or sharing panel is open.
    var panel by remember { mutableStateOf<String?>(null) }
    val scope = rememberCoroutineScope()
    LaunchedEffect(reload) {
        val (result, err) = runAction(null) { api.notes() }
        result?.let { data = it }
        err?.let { message = it }
    }
    // Runs one note action, shows its result and reloads after a success.
    fun act(ok: String?, action: suspend () -> Unit) = scope.launch {
        val (result, msg) = runAction(ok) { action() }
        message = msg
        if (result != null) reload++
    }
    Screen(tr("Poznámky")) {
        Text(tr("Tvoje soukromé poznámky. Můžeš si nastavit upomínku a poznámku sdílet s lidmi, kterým můžeš psát."), color = Slate500)
        MessageBanner(message)
        SectionCard(tr("Nová poznámka")) {
            OutlinedTextField(text.value, { text.value = it }, Modifier.fillMaxWidth(),
                placeholder = { Text(tr("Napiš poznámku…")) }, minLines = 2)
            ReminderChoice(remind.value, exact.value, { remind.value = it; exact.value = null }, { exact.value = it })
            Button(enabled = text.value.isNotBlank(), onClick = {
                act(tr("Poznámka je uložená.")) {
                    saveNoteAndReset(api, text.value.trim(), exact.value?.iso ?: remindAt(remind.value), text, remind, exact)
                }
            }) { Text(tr("Uložit")) }
        }
        val d = data
        if (d == null) {
            CircularProgressIndicator()
            return@Screen
        }
        if (d.mine.isEmpty()) Text(tr("Zatím tu nemáš žádné poznámky."), color = Slate500)
        for (n in d.mine) Card {
            Text(n.text, color = Slate900, textDecoration = if (n.done) TextDecoration.LineThrough else null)
            n.remindLabel?.let { Text(tr("Upomínka: {1}", it), color = Slate500, fontSize = 13.sp) }
            if (n.sharedWith.isNotEmpty()) {
                Text(tr("Sdíleno s: {1}", n.sharedWith.joinToString(", ") { it.name }), color = Slate500, fontSize = 13.sp)
            }
            Row(Modifier.horizontalScroll(rememberScrollState())) {
                TextButton(onClick = { act(null) { toggleNoteDone(api, n) } }) {
                    Text(if (n.done) tr("Vrátit jako nehotové") else tr("Hotovo"))
                }
                TextButton(onClick = { panel = if (panel == "remind:${n.id}") null else "remind:${n.id}" }) { Text(tr("Upomenout")) }
                if (d.canShare) {
                    TextButton(onClick = { panel = if (panel == "share:${n.id}") null else "share:${n.id}" }) { Text(tr("Sdílet")) }
                }
                TextButton(onClick = { act(null) { deleteNote(api, n) } }) { Text(tr("Smazat"), color = Rose600) }
            }
            if (panel == "remind:${n.id}") {
                // A set reminder is no preset, so INFINITE leaves every chip unselected.
                ReminderChoice(if (n.remindAt == null) null else Duration.INFINITE, null,
                    { after -> panel = null; act(null) { updateRemindAt(api, n, after) } },
                    { picked -> panel = null; act(null) { updateReminderIso(api, n.id, picked) } })
            }
            if (panel == "share:${n.id}") {
                Text(tr("S kým poznámku sdílet?"), color = Slate900, fontWeight = FontWeight.SemiBold)
                if (d.contacts.isEmpty()) Text(tr("Zatím tu není nikdo, s kým jde sdílet."), color = Slate500, fontSize = 13.sp)
                else Text(tr("Sdílenou poznámku uvidí jen vybraní lidé a nemohou ji měnit."), color = Slate500, fontSize = 13.sp)
                val ids = n.sharedWith.map { it.id }
                d.contacts.forEach { c ->
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Checkbox(checked = c.id in ids, onCheckedChange = { on ->
                            act(null) { updateShareWith(api, n, if (on) ids + c.id else ids - c.id) }
                        })
                        Text(if (c.relation.isEmpty()) c.name else "${c.name} · ${c.relation}", color = Slate900, fontSize = 14.sp)
                    }
                }
            }
        }
        if (d.shared.isNotEmpty()) {
            Text(tr("Sdíleno se mnou"), color = Slate900, fontSize = 18.sp, fontWeight = FontWeight.Bold)
            for (n in d.shared) Card {
                Text(n.text, color = Slate900, textDecoration = if (n.done) TextDecoration.LineThrough else null)
                n.owner?.let { Text(tr("Od: {1}", it.name), color = Slate500, fontSize = 13.sp) }
                TextButton(onClick = { act(null) { deleteNoteFromCard(api, n) } }, contentPadding = PaddingValues(0.dp)) { Text(tr("Skrýt")) }
            }
        }
    }
}
