/*
 * Draws the Compose screens for a school network: a locked screen and lock banner driven by a
 * Restriction, announcements, an audit log, a parent's controls over a child's time and password,
 * the group wall with posts and comments, the timetable, and personal notes with reminders. Each
 * screen keeps its data in remembered MutableState holders and loads it in a LaunchedEffect keyed
 * on an id or on an integer reload counter. User actions run in a coroutine from
 * rememberCoroutineScope and call ApiClient. After a successful change, the code bumps the reload
 * counter or edits the local list, so the screen shows fresh data. The Screen and Card helpers
 * give every screen the same scrolling column and bordered card layout, and all visible text goes
 * through tr.
 */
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
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.FilterChip
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.TextButton
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import com.p2p.detska_sit.api.Announcement
import com.p2p.detska_sit.api.AnnouncementsData
import com.p2p.detska_sit.api.ApiClient
import com.p2p.detska_sit.api.AuditEntry
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.height
import androidx.compose.material3.HorizontalDivider
import com.p2p.detska_sit.api.ChildActivity
import com.p2p.detska_sit.api.ScreenTime
import androidx.compose.foundation.clickable
import androidx.compose.material3.OutlinedButton
import com.p2p.detska_sit.api.CalendarData
import com.p2p.detska_sit.api.LinkPreview
import com.p2p.detska_sit.api.WallGroup
import com.p2p.detska_sit.api.WallPost
import com.p2p.detska_sit.platform.PickedImage
import com.p2p.detska_sit.platform.rememberDocumentPicker
import com.p2p.detska_sit.platform.rememberImagePicker
import kotlinx.coroutines.delay
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Checkbox
import androidx.compose.material3.DatePicker
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.rememberDatePickerState
import androidx.compose.ui.text.style.TextDecoration
import com.p2p.detska_sit.api.CalendarEvent
import com.p2p.detska_sit.api.NotesData
import com.p2p.detska_sit.api.PersonCalendar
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
    // The whole screen scrolls as one column, so a long list of cards needs no lazy list. The
    // padding is applied after verticalScroll, so it is part of the scrolled content and scrolls
    // with it.
    Column(
        Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(14.dp),
    ) {
        // The title is the first child, so the content lambda always starts 14 dp below it because
        // of spacedBy.
        Text(title, color = Slate900, fontSize = 24.sp, fontWeight = FontWeight.Bold)
        content()
    }
}

@Composable
private fun Card(highlight: Boolean = false, content: @Composable ColumnScope.() -> Unit) {
    // A highlighted card doubles the border width from 1 to 2 dp and switches to the indigo border
    // colour. The calendar uses this to mark the lesson running now. Both the background and the
    // border use the same 12 dp rounded shape, so their corners line up.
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
    // Shows only two fixed lines of text under the given title and offers no navigation, so the
    // user leaves through the app's own menu.
    Screen(title) {
        Text(tr("Připravujeme"), color = Slate900, fontWeight = FontWeight.Bold)
        Text(tr("Tuto část zatím najdeš na webu portal.example. Do aplikace ji brzy přidáme."), color = Slate500)
    }
}

@Composable
private fun SafeZone(text: String) {
    // The text is passed to tr as the argument for its {1} slot, so the prefix is translated once
    // and the caller supplies only the sentence ending.
    Text(tr("🛡️ Bezpečná zóna – {1}", text), color = tc(0xFF3730A3), fontSize = 14.sp,
        modifier = Modifier.fillMaxWidth()
            .background(tc(0xFFEEF2FF), RoundedCornerShape(12.dp)).padding(14.dp))
}

@Composable
fun LockedScreen(restriction: Restriction, onNavigate: (String) -> Unit) {
    // Only the reason string "lesson" picks the lesson title. Every other reason, including null,
    // shows the generic break title.
    Screen(if (restriction.reason == "lesson") tr("Teď je výuka") else tr("Pauza od aplikace")) {
        // The buttons below lead only to "calendar", "announcements" and "help", the same three
        // keys listed in ALWAYS_OPEN_MENU, so a locked user can still reach them.
        lockedScreenContent(restriction, onNavigate)
    }
}

@Composable
private fun ColumnScope.lockedScreenContent(restriction: Restriction, onNavigate: (String) -> Unit): Unit {
    // If the server sends no message, a default sentence explains that the wall and messages are
    // closed.
    Text(
       restriction.message ?: tr("Zeď a zprávy jsou teď zavřené."),
       color = tc(0xFF475569)
    );
    // Each click handler is remembered with onNavigate as its key. The Button then receives the
    // same lambda instance across recompositions until the navigation callback itself changes.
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
    // The help button uses fixed container and content colours instead of theme colours, so it
    // stands out from the other two buttons.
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
    // The banner draws nothing unless the restriction is locked. A caller can therefore place it
    // unconditionally above any screen.
    if (!restriction.locked) return
    // A null message still shows the clock emoji, because the Elvis operator falls back to an
    // empty string rather than skipping the Text.
    Text("⏰ ${restriction.message ?: ""}", color = tc(0xFF92400E), fontSize = 14.sp,
        modifier = Modifier.fillMaxWidth()
            .background(tc(0xFFFFFBEB)).padding(horizontal = 16.dp, vertical = 10.dp))
}

/**
 * These small accessors let the LaunchedEffect block and the helper composables read and write the
 * announcement state holders through plain functions, instead of using delegated properties.
 */
private fun setAnnouncementsTarget(targetState: MutableState<String?>, s: String?) {
    targetState.value = s
}

private fun setAnnouncementsData(
    dataState: MutableState<AnnouncementsData?>,
    data: AnnouncementsData,
) {
    dataState.value = data
}

internal fun getAnnouncementsTarget(targetState: MutableState<String?>): String? {
    return targetState.value
}

internal fun getAnnouncementsReload(reloadState: MutableState<Int>): Int {
    return reloadState.value
}

internal fun setAnnouncementsMessage(
    messageState: MutableState<UiMessage?>,
    message: UiMessage,
) {
    messageState.value = message
}

@Composable
fun AnnouncementsScreen(api: ApiClient) {
    val scope = rememberCoroutineScope()
    val dataState = remember { mutableStateOf<AnnouncementsData?>(null) }
    val messageState = remember { mutableStateOf<UiMessage?>(null) }
    val reloadState = remember { mutableStateOf(0) }
    val targetState = remember { mutableStateOf<String?>(null) }
    val titleState = remember { mutableStateOf("") }
    val bodyState = remember { mutableStateOf("") }

    // Reading the counter during composition makes LaunchedEffect restart whenever a publish or
    // delete increments reloadState.
    val reload = getAnnouncementsReload(reloadState)
    LaunchedEffect(reload) {
        // The load result is destructured into the data and an optional UiMessage. Either part may
        // be null, so the two are handled independently below.
        val (r, msg) = runAction(null) { LoadAnnouncements(api)() }
        if (r != null) {
            // The new data replaces the old only on success. A failed reload keeps the last list
            // on screen and adds a message.
            setAnnouncementsData(dataState, r)
            // Preselect the first available target only when none is chosen yet
            if (getAnnouncementsTarget(targetState) == null) {
                setAnnouncementsTarget(targetState, r.targets.firstOrNull()?.id)
            }
        }
        // A new message replaces the old one only when the load produced one. A successful reload
        // without a message leaves any earlier banner in place.
        if (msg != null) setAnnouncementsMessage(messageState, msg)
    }

    Screen(tr("Oznámení")) {
        // All eight state holders are handed down, so the form and the cards can change the shared
        // target, text, message and reload counter directly.
        announcementsScreenContent(dataState, messageState, scope, api, targetState, titleState, bodyState, reloadState)
    }
}

// Section for creating an announcement: a scrollable row of target chips, fields for the
// title and body, and a submit button that is enabled once all three are filled in.
@Composable
private fun ColumnScope.AnnouncementsForm(
    scope: CoroutineScope,
    api: ApiClient,
    data: AnnouncementsData,
    targetState: MutableState<String?>,
    titleState: MutableState<String>,
    bodyState: MutableState<String>,
    messageState: MutableState<UiMessage?>,
    reloadState: MutableState<Int>,
) {
    // The chips sit in a horizontally scrolling row, so any number of targets fits on a narrow
    // screen. Selecting a chip writes its id into targetState, and the chip whose id matches is
    // shown as selected.
    Row(
        modifier = Modifier.horizontalScroll(rememberScrollState()),
        horizontalArrangement = Arrangement.spacedBy(6.dp),
    ) {
        data.targets.forEach { t ->
            FilterChip(
                selected = t.id == targetState.value,
                onClick = { targetState.value = t.id },
                label = { Text(t.label) },
            )
        }
    }

    // Each keystroke passes through take(120), so pasting a longer title keeps only its first 120
    // characters.
    OutlinedTextField(
        value = titleState.value,
        onValueChange = { titleState.value = it.take(120) },
        modifier = Modifier.fillMaxWidth(),
        label = { Text(tr("Nadpis")) },
        singleLine = true,
    )

    // The body is capped the same way at 4000 characters. minLines = 3 keeps the field tall even
    // when it is empty.
    OutlinedTextField(
        value = bodyState.value,
        onValueChange = { bodyState.value = it.take(4000) },
        modifier = Modifier.fillMaxWidth(),
        label = { Text(tr("Text oznámení")) },
        minLines = 3,
    )

    // All three inputs must be present: a blank title or body (whitespace only counts as blank) or
    // a missing target keeps the button disabled.
    val canCreate =
        titleState.value.isNotBlank() && bodyState.value.isNotBlank() && targetState.value != null

    Button(
        onClick = {
            scope.launch {
                // PublishAnnouncement gets the state holders themselves rather than their values,
                // so it can read the current inputs when it runs and write back the message and
                // the reload counter.
                PublishAnnouncement(api, targetState, titleState, bodyState, messageState, reloadState)()
            }
        },
        enabled = canCreate,
    ) {
        Text(tr("Zveřejnit"))
    }
}

// Draws the content of an announcement card: its title, details, body and an
// optional delete button.
@Composable
private fun ColumnScope.announcementCardContent(
    announcement: Announcement,
    scope: CoroutineScope,
    api: ApiClient,
    messageState: MutableState<UiMessage?>,
    reloadState: MutableState<Int>,
) {
    Row {
        Column(modifier = Modifier.weight(1f)) {
            Text(
                text = announcement.title,
                color = Slate900,
                fontSize = 17.sp,
                fontWeight = FontWeight.Bold,
            )
            // The meta line joins audience and label with " · ". The author and its separator are
            // added only when author is non-null, giving for example "class · label" or "class ·
            // label · author".
            Text(
                text = "${announcement.audience} · ${announcement.label}${announcement.author?.let { " · $it" } ?: ""}",
                color = Slate500,
                fontSize = 12.sp,
            )
        }
        // The delete button appears only when the server marks the announcement as deletable for
        // the current user.
        if (announcement.canDelete) {
            // The remembered delete handler is keyed on scope, api and the announcement. A changed
            // announcement object therefore gets a new lambda that captures the right item.
            val doDelete =
                remember(scope, api, announcement) {
                    {
                        scope.launch {
                            DeleteAnnouncement(
                                api = api,
                                announcement = announcement,
                                messageState = messageState,
                                reloadState = reloadState,
                            )()
                        }
                        // The explicit Unit makes the lambda's type () -> Unit instead of () ->
                        // Job, which is the type TextButton's onClick parameter requires.
                        Unit
                    }
                }
            TextButton(
                onClick = doDelete,
            ) { Text(tr("Smazat"), color = Rose600, fontWeight = FontWeight.Bold) }
        }
    }
    // The body is drawn below the title row, at full card width.
    Text(
        text = announcement.body,
        color = tc(0xFF1E293B),
    )
}

// Body of the announcements screen: intro text, then a spinner while loading,
// otherwise the composer card (when there are targets) and the list of announcements.
@Composable
private fun ColumnScope.announcementsScreenContent(
    dataState: MutableState<AnnouncementsData?>,
    messageState: MutableState<UiMessage?>,
    scope: CoroutineScope,
    api: ApiClient,
    targetState: MutableState<String?>,
    titleState: MutableState<String>,
    bodyState: MutableState<String>,
    reloadState: MutableState<Int>
) {
    Text(tr("Zprávy od školy a učitelů. Vidí je žáci dané školy nebo třídy, jejich rodiče a učitelé."), color = Slate500)

    // Until the first load succeeds, data is null. Any error message is then shown above a
    // spinner, and the spinner stays until a later load succeeds.
    val d = dataState.value
    if (d == null) {
        MessageBanner(messageState.value)
        CircularProgressIndicator()
    } else {
        // The composer card appears only when the server offers at least one target, so users who
        // may not post never see the form.
        if (d.targets.isNotEmpty()) {
            SectionCard(tr("Nové oznámení")) {
                AnnouncementsForm(scope, api, d, targetState, titleState, bodyState, messageState, reloadState)
            }
        }

        // Once data exists, the banner moves below the form, so publish and delete errors appear
        // next to the list they affect.
        MessageBanner(messageState.value)

        if (d.items.isEmpty()) {
            Text(tr("Zatím žádná oznámení."), color = Slate500)
        }
        // Cards follow the server's order of items. Nothing is sorted or filtered on the client.
        d.items.forEach { a ->
            Card {
                announcementCardContent(a, scope, api, messageState, reloadState)
            }
        }
    }
}

// Content of one audit entry card.
@Composable
private fun ColumnScope.auditEntryContent(
    e: AuditEntry
) {
    // The action and its label share the bold first line, the summary follows, and the actor is
    // shown last in smaller grey text.
    Text("${e.action} · ${e.label}", color = Slate900, fontSize = 14.sp, fontWeight = FontWeight.SemiBold)
    Text(e.summary, color = Slate700, fontSize = 14.sp)
    Text(e.actor, color = Slate500, fontSize = 12.sp)
}

// Audit log of the school: who created accounts, linked parents to children,
// added members to the school or a group, or set a password.
@Composable
fun AuditScreen(api: ApiClient, schoolId: String? = null) {

    // A null list means nothing has loaded yet and drives the spinner. An empty list means the
    // search found nothing.
    var items by remember { mutableStateOf<List<AuditEntry>?>(null) }

    var message by remember { mutableStateOf<UiMessage?>(null) }

    var query by remember { mutableStateOf("") }

    val scope = rememberCoroutineScope()

    // load reads query when it runs, not when it was created. Both the first load and the search
    // button therefore use whatever text is in the field at that moment.
    fun load(): Job = scope.launch {
        try {
            // A success replaces the list and clears any earlier error.
            items = api.audit(query = query, schoolId = schoolId)
            message = null
        } catch (e: Exception) {
            // A failure keeps the previous list, so an earlier search result stays visible under
            // the error banner.
            message = UiMessage(e.message ?: "", isError = true)
        }
    }

    // The effect is keyed only on schoolId. Typing in the search field never reloads by itself; a
    // new search happens only through the button or a change of school.
    LaunchedEffect(schoolId) { load() }

    Screen(tr("Záznam změn")) {
        Text(
            tr("Kdo a kdy založil účet, propojil rodiče s dítětem, přidal někoho do školy nebo skupiny nebo nastavil heslo."),

            color = Slate500
        )
        // The text field takes the remaining width through weight(1f), leaving the search button
        // its natural size on the right.
        Row(verticalAlignment = Alignment.CenterVertically) {
            OutlinedTextField(
                query, { query = it },

                singleLine = true,

                label = { Text(tr("Hledat jméno, třídu…")) },

                modifier = Modifier.weight(1f)
            )
            Spacer(Modifier.width(8.dp))
            Button(
                { load() }) { Text(tr("Hledat")) }
        }
        // The banner is drawn before the list check, so a failure on the very first load shows its
        // error above the spinner.
        MessageBanner(message)
        val list = items
        // The early return@Screen leaves only the banner and the spinner on screen until the first
        // successful load.
        if (list == null) {

            CircularProgressIndicator()

            return@Screen
        }
        // An empty result shows a short note instead of an empty area.
        if (list.isEmpty()) Text(tr("Žádné záznamy."), color = Slate500)
        for (e in list) {
            Card { auditEntryContent(e) }
        }
    }
}

/** Ovládání času dítěte (časové úseky školní dny/víkend + denní limit). */
@Composable
fun ChildControls(api: ApiClient, childId: String, childName: String) {
    // The password, screen-time rule, limit text and message are separate holders. Only screenTime
    // is loaded from the server; the password always starts empty.
    val scope = rememberCoroutineScope()
    val password = remember { mutableStateOf("") }
    val screenTime = remember { mutableStateOf<com.p2p.detska_sit.api.ScreenTime?>(null) }
    val limit = remember { mutableStateOf("") }
    val message = remember { mutableStateOf<UiMessage?>(null) }
    // The fetch restarts when childId changes, so switching to another child reloads that child's
    // rules.
    LaunchedEffect(childId) {
        // Only the first component of the runAction pair is taken, so a failed fetch leaves
        // screenTime null without showing any error here.
        val (r) = runAction(null, { fetchScreenTime(api, childId) })
        // The limit field is text. A null daily limit becomes an empty field, which the help text
        // below presents as "no limit". For example, 90 minutes becomes "90".
        screenTime.value = r; limit.value = r?.dailyLimitMin?.toString() ?: ""
    }
    HorizontalDivider(color = slate200)
    // Nové heslo dítěte — rodič ho dá dítěti i po zapomenutí.
    Text(tr("🔑 Nové heslo pro dítě"), fontSize = 14.sp, fontWeight = FontWeight.W600)
    Text(tr("Když dítě heslo zapomene, nastav mu nové (alespoň 8 znaků)."), fontSize = 12.sp, color = slate500)
    Row(verticalAlignment = Alignment.CenterVertically) {
        OutlinedTextField(value = password.value, onValueChange = { password.value = it }, label = { Text(tr("Nové heslo")) }, singleLine = true, modifier = Modifier.weight(1f))
        Spacer(Modifier.width(8.dp))
        // The button stays disabled until the password has at least 8 characters, matching the
        // rule in the hint above. changeChildPassword receives the password and message holders,
        // so it can read the input and report the outcome.
        Button(onClick = { scope.launch { changeChildPassword(childName, api, childId, password, message) } }, enabled = password.value.length >= 8) { Text(tr("Nastavit")) }
    }
    Text(tr("Malé dítě se může přihlašovat obrázky (kód třídy mu dá učitel):"), fontSize = 12.sp, color = slate500)
    // The picture-password setter and the password field are drawn before the screen-time check,
    // so they work even when the screen-time rules have not loaded.
    PicturePasswordSetter(api, childId, childName)
    // Until the screen-time rules load, or if they fail to load, composition stops here. The time
    // windows, the limit, the save button, the message banner and the activity section all stay
    // hidden.
    val s = screenTime.value ?: return
    Text(tr("⏰ Doba používání"), fontSize = 14.sp, fontWeight = FontWeight.W600)
    // usedTodayMin fills the {1} slot, giving the minutes spent in the app today.
    Text(tr("Dnes v aplikaci: {1} min. Rozvrh, oznámení a „Potřebuji pomoc\u201c zůstanou dítěti vždy dostupné. Prázdná pole = bez omezení.", s.usedTodayMin), fontSize = 12.sp, color = slate500)
    if (s.lockedNow) Text(tr("Teď zamčeno: {1}", s.lockMessage ?: ""), fontSize = 12.sp, color = tc(0xFFB45309L))
    // Each edit stores a copy of the snapshot s with one field changed. The other three fields
    // keep the values from this composition, and the new copy becomes s on the next recomposition.
    TimeRow(tr("Školní dny"), s.weekdayFrom, s.weekdayTo, { screenTime.value = s.copy(weekdayFrom = it) }, { screenTime.value = s.copy(weekdayTo = it) })
    TimeRow(tr("Víkend"), s.weekendFrom, s.weekendTo, { screenTime.value = s.copy(weekendFrom = it) }, { screenTime.value = s.copy(weekendTo = it) })
    // Non-digits are stripped and at most four digits are kept, so the stored limit text is either
    // empty or a number from 0 to 9999 minutes.
    OutlinedTextField(value = limit.value, onValueChange = { v -> limit.value = v.filter { it.isDigit() }.take(4) }, label = { Text(tr("Denní limit (minuty)")) }, singleLine = true, modifier = Modifier.fillMaxWidth(), placeholder = { Text(tr("bez limitu")) })
    Button(
        onClick = { scope.launch { saveChildRule(api, childId, s, limit, message, screenTime) } },
    ) { Text(tr("Uložit omezení")) }
    // The message banner sits below the save button, so feedback from both the password change and
    // the rule save shows here.
    com.p2p.detska_sit.ui.MessageBanner(message.value)
    // The activity section is placed last and is only reached once the screen-time rules have
    // loaded.
    ChildActivitySection(api, childId)
}

// Minuty jako „1 h 5 min“, pod hodinu jen „45 min“.
private fun duration(min: Int): String = if (min >= 60) "${min / 60} h ${min % 60} min" else "$min min"

// One row of an allowed time window: from and to as "HH:MM"; an empty field means no limit.
@Composable
private fun TimeRow(label: String, from: String, to: String, onFrom: (String) -> Unit, onTo: (String) -> Unit) {
    // Label, from-field and to-field each get a fixed width of 110 dp, so the weekday and weekend
    // rows line up in columns.
    Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        Text(label, Modifier.width(110.dp), fontSize = 14.sp)
        // Input is passed to the callback unchanged. No HH:MM format is enforced here; the
        // placeholder only hints at the expected form.
        OutlinedTextField(value = from, onValueChange = onFrom, modifier = Modifier.width(110.dp), singleLine = true, placeholder = { Text("HH:MM") })
        Text("–")
        OutlinedTextField(value = to, onValueChange = onTo, modifier = Modifier.width(110.dp), singleLine = true, placeholder = { Text("HH:MM") })
    }
}

// Shows one child's login and usage summary for the last 14 days:
// daily bars and a list of login events with a toggle to show all of them.
@Composable
private fun ChildActivitySection(api: ApiClient, childId: String) {
  // Both holders are keyed on childId, so switching children discards the previous data and
  // collapses the event list.
  var data by remember(childId) { mutableStateOf<ChildActivity?>(null) }
  var showAll by remember(childId) { mutableStateOf(false) }
  // Only the data part of the runAction pair is kept. A failure leaves data null, and the section
  // then stays hidden.
  LaunchedEffect(childId) { data = runAction(null) { fetchChildActivity(api, childId) }.first }
  // Nothing of the section, not even its divider, is drawn until the activity data arrives.
  val d = data ?: return
  HorizontalDivider(color = slate200)
  Text(tr("📊 Přihlášení a používání (14 dní)"), fontWeight = FontWeight.SemiBold, fontSize = 14.sp)
  // The three values fill the {1}, {2} and {3} slots. The minute counts go through duration, so
  // 125 minutes reads as "2 h 5 min".
  Text(tr("Celkem {1} · průměr {2} za den · přihlášení {3}×", duration(d.totalMinutes), duration(d.averageMinutes), d.logins), color = slate500, fontSize = 13.sp)
  // The scale never drops below 30 minutes. With a busiest day of 10 minutes, bars are scaled
  // against 30, so small usage does not fill the chart.
  val maxMin = maxOf(30, d.days.maxOfOrNull { it.minutes } ?: 0)
  // Bars align to the bottom of a fixed 96 dp row. Each day gets an equal share of the width
  // through weight(1f).
  Row(Modifier.fillMaxWidth().height(96.dp), horizontalArrangement = Arrangement.spacedBy(3.dp), verticalAlignment = Alignment.Bottom) {
    for (day in d.days) {
      Column(Modifier.weight(1f).fillMaxHeight(), verticalArrangement = Arrangement.Bottom, horizontalAlignment = Alignment.CenterHorizontally) {
        // The minute count above a bar is shown only for days with some use, so empty days show
        // just their label.
        if (day.minutes > 0) Text("${day.minutes}", color = slate500, fontSize = 9.sp)
        // The bar height is a fraction of the column: 0.75 × minutes / maxMin. For example, 20
        // minutes with maxMin 40 gives 0.375, and the busiest day reaches 0.75, which leaves room
        // for the number and label text. A zero-minute day gets height 0.
        Box(Modifier.fillMaxWidth().fillMaxHeight(0.75f * day.minutes / maxMin).background(tc(0xFF818CF8), RoundedCornerShape(topStart = 3.dp, topEnd = 3.dp)))
        // Only the text before the first space of the day label is shown. A label with no space is
        // shown whole.
        Text(day.label.substringBefore(' '), color = tc(0xFF94A3B8), fontSize = 9.sp)
      }
    }
  }
  // The "no logins" note depends only on the events list, so the chart above still draws even when
  // it is empty.
  if (d.events.isEmpty()) Text(tr("Za posledních 14 dní se dítě nepřihlásilo."), color = slate500, fontSize = 13.sp)
  // Collapsed, the list shows the first six events in server order; expanded, it shows all of
  // them.
  val shown = if (showAll) d.events else d.events.take(6)
  for (e in shown) {
    // Any type other than "LOGIN" is shown as a logout, and any client other than "APP" is shown
    // as "web".
    val line = "${if (e.type == "LOGIN") tr("▶ Přihlášení") else tr("■ Odhlášení")} · ${e.label} · ${if (e.client == "APP") "aplikace" else "web"}"
    Text(line, color = if (e.type == "LOGIN") tc(0xFF047857) else slate500, fontSize = 13.sp)
  }
  // The toggle appears only when there are more than six events. Its label switches between "show
  // less" and "show all" with the total count.
  if (d.events.size > 6) TextButton(onClick = { showAll = !showAll }, contentPadding = PaddingValues(0.dp)) {
    Text(if (showAll) tr("Zobrazit méně") else tr("Zobrazit vše ({1})", d.events.size))
  }
}

@Composable
fun WallScreen(api: ApiClient, parent: Boolean, pictures: Boolean = true, documents: Boolean = false) {
    // Each value has both a MutableState holder and a delegated variable. The holders are passed
    // to the helper functions, and the variables are used inside this composable.
    val scope = rememberCoroutineScope()
    // "children" is a sentinel id for the parent's combined wall. The server groups are never
    // expected to use it, so no group lookup matches it.
    val childrenWall = "children"
    val groupsState = remember { mutableStateOf<List<WallGroup>?>(null) }
    var groups by groupsState
    // A parent starts on the combined children wall. Anyone else starts with no group until the
    // group list arrives.
    val groupIdState = remember { mutableStateOf<String?>(if (parent) childrenWall else null) }
    var groupId by groupIdState
    val postsState = remember { mutableStateOf<List<WallPost>?>(null) }
    var posts by postsState
    val moreState = remember { mutableStateOf(false) }
    var more by moreState
    val textState = remember { mutableStateOf("") }
    val text by textState
    val messageState = remember { mutableStateOf<UiMessage?>(null) }
    var message by messageState
    val reloadState = remember { mutableStateOf(0) }
    val reload by reloadState
    val imageState = remember { mutableStateOf<PickedImage?>(null) }
    var image by imageState
    val previewState = remember { mutableStateOf<LinkPreview?>(null) }
    var preview by previewState
    val publishingState = remember { mutableStateOf(false) }
    val publishing by publishingState
    // Optional pickers; both fill the same attachment slot.
    val pickImage: (() -> Unit)? = if (pictures) rememberImagePicker { onWallImagePicked(imageState, it) } else null
    // Both pickers write into the same imageState, so picking a document replaces a picked picture
    // and the reverse.
    val pickDocument: (() -> Unit)? = if (documents) rememberDocumentPicker { onWallDocumentPicked(imageState, it) } else null

    // Link preview: detect a link in the post text and ask the server for its preview.
    val link = remember(text) {
        Regex("""\b(?:https?://)?(?:www\.)?(?:[a-z0-9-]+\.)+[a-z]{2,24}(?:[/?#]\S*)?""",
            RegexOption.IGNORE_CASE).find(text)?.value
    }
    LaunchedEffect(link) {
        // When the text no longer contains a link, the preview is cleared immediately, without
        // waiting.
        if (link == null) { preview = null; return@LaunchedEffect }
        // LaunchedEffect cancels the running block when link changes. The 800 ms wait means a
        // preview is only requested once the link has stayed the same for that long while typing.
        delay(800)
        // Any failure of the preview request is swallowed and leaves the preview null, so a bad
        // link never shows an error.
        preview = runCatching { api.linkPreview(link) }.getOrNull()
    }

    // Groups load once per composition of the screen. Keying on Unit means they are not fetched
    // again on reload.
    LaunchedEffect(Unit) {
        val (r, msg) = runAction(null) { loadWallGroups(api) }
        // A failed load still yields an empty list rather than null. Null is used only before the
        // first answer.
        groups = r.orEmpty()
        // The message is always replaced here, so a successful load clears any earlier message.
        message = msg
        // Parent lands on the children's wall by default; others on their class or group wall.
        if (groupId == null) {
            // Only when no group is chosen, as for non-parents: the first CLASS group with
            // audience GROUP wins, otherwise the first group in the list. A parent's sentinel id
            // is left untouched.
            groupId = r.orEmpty().firstOrNull { it.type == "CLASS" && it.audience == "GROUP" }?.id
                ?: r.orEmpty().firstOrNull()?.id
        }
    }
    // Keyed on reload too, so a successful publish fetches the wall again.
    LaunchedEffect(groupId, reload) {
        // No request is made while no group is chosen. The effect then waits for groupId to be
        // set.
        val gid = groupId ?: return@LaunchedEffect
        // loadWallPage gets the sentinel id as well, so it can tell the combined children wall
        // apart from a real group.
        val (r, msg) = runAction(null) { loadWallPage(gid, childrenWall, api) }
        // A failed load still ends with an empty list and no further pages, which stops the
        // spinner.
        posts = r?.posts.orEmpty()
        more = r?.more ?: false
        // A successful page load keeps any existing message instead of clearing it.
        if (msg != null) message = msg
    }

    // A parent looking at the combined wall of their children.
    val children = parent && groupId == childrenWall
    // The children sentinel matches no group, so group is null there.
    val group = groups.orEmpty().firstOrNull { it.id == groupId }

    // The title and the safe-zone sentence follow the current wall. The combined children wall is
    // checked first, then adult-only groups, then ordinary groups, then the case with no known
    // group.
    Screen(if (children) tr("Příspěvky mých dětí") else tr("Nástěnka")) {
        SafeZone(when {
            children -> tr("vidíš všechno, co tvoje děti napsaly na zdi svých tříd a kroužků.")
            group?.audience == "ADULTS" -> tr(
                "tuhle nástěnku vidí jen rodiče dětí ze skupiny {1}, její učitelé a vedoucí a správci školy. Děti ji nevidí.",
                group.groupName,
            )
            // Non-parents also learn that their own parents can see their posts. For parents the
            // extra sentence is an empty string.
            group != null -> tr("co sem napíšeš, vidí jen lidé ze skupiny {1}.", group.name) +
                (if (parent) "" else tr(" Tvoje příspěvky vidí i tvoji rodiče."))
            else -> tr("zeď vidí jen lidé z tvé třídy nebo kroužku.")
        })
        // A parent also gets the combined wall of their children in front of the groups.
        val all = buildList {
            // The synthetic entry reuses the sentinel id, so choosing it goes through the same
            // selectWallGroup path as a real group.
            if (parent) add(WallGroup(childrenWall, tr("Moje děti"), "", ""))
            addAll(groups ?: emptyList())
        }
        // With a single entry there is nothing to choose, so the chip row is drawn only for two or
        // more walls.
        if (all.size > 1) {
            Row(
                Modifier.horizontalScroll(rememberScrollState()),
                verticalAlignment = Alignment.Top,
                horizontalArrangement = Arrangement.spacedBy(6.dp),
            ) {
                // Chips follow the built list, so a parent's children wall always comes first. The
                // selected chip is the one whose id equals groupId.
                all.forEach { g ->
                    FilterChip(
                        selected = g.id == groupId,
                        onClick = { selectWallGroup(g, groupIdState, postsState, messageState) },
                        label = { WallGroupLabel(g) },
                    )
                }
            }
        }
        // The hint needs a finished, empty load. While groups is still null the check is not true,
        // so the hint does not flash during loading.
        if (!parent && groups?.isEmpty() == true) {
            Text(tr("Zatím nejsi v žádné třídě ani kroužku."), color = slate500)
        }
        // The publishing form, only where the group allows posting.
        if (group?.canPost == true) {
            // Edits go through updateWallText, which caps the text at 2000 characters. A pasted
            // long text is therefore cut there.
            OutlinedTextField(
                text,
                { updateWallText(textState, it) },
                modifier = Modifier.fillMaxWidth(),
                placeholder = { WallPostPlaceholder(group) },
                minLines = 3,
            )
            if (preview != null) {
                // Reading preview twice is safe here: the Compose state is read on the main thread
                // during composition, so the non-null check and the !! see the same value.
                LinkPreviewCard(preview!!, api)
            }
            // A document attachment shows as a row, a picture as a thumbnail.
            if (image != null) {
                val attachment = image!!
                // A non-null fileName marks the attachment as a document; a picture has none. The
                // remove action on either row sets the shared slot back to null.
                if (attachment.fileName != null) {
                    PickedDocumentRow(attachment) { image = null }
                } else {
                    PickedImageThumb(attachment) { image = null }
                }
            }
            // Photo and file buttons appear only when a picker is available.
            Row(verticalAlignment = Alignment.CenterVertically) {
                // Emoji are appended through appendWallEmoji, which applies the same
                // 2000-character cap as typing.
                EmojiButton { emoji -> appendWallEmoji(textState, emoji) }
                if (pickImage != null) {
                    TextButton(
                        onClick = pickImage,
                        contentPadding = PaddingValues(horizontal = 8.dp),
                    ) { Text("📷 " + tr("Obrázek")) }
                }
                if (pickDocument != null) {
                    TextButton(
                        onClick = pickDocument,
                        contentPadding = PaddingValues(horizontal = 8.dp),
                    ) { Text("📎 " + tr("Dokument")) }
                }
                // The spacer takes all the free width, pushing the publish button to the right
                // edge.
                Spacer(Modifier.weight(1f))
                Button(
                    onClick = {
                        scope.launch {
                            // The detected link and all state holders involved in publishing are
                            // passed by reference, so the call can read the current text and
                            // attachment and update them when it finishes.
                            publishWallPost(link, publishingState, api, group, textState, imageState, messageState, previewState, reloadState)
                        }
                    },
                    enabled = !publishing && (text.isNotBlank() || image != null),
                ) { Text(tr("Zveřejnit")) }
            }
            // Pictures (not documents) get a note about the automatic check.
            if (image?.fileName == null && image != null) {
                // The moderation note shows only for a picture attachment: an attachment is
                // present but has no fileName.
                Text(
                    "🛡️ " + tr("Každý obrázek automaticky kontrolujeme; sporný nejdřív uvidí moderátor."),
                    color = slate500,
                    fontSize = 12.sp,
                )
            }
        }
        // The shared message banner sits below the form and above the posts, so load, publish and
        // delete messages all appear in one place.
        MessageBanner(message)
        val loaded = posts
        if (loaded == null) {
            // When no group is chosen yet, nothing is drawn instead of a spinner, because no load
            // has been started.
            if (groupId != null) CircularProgressIndicator()
            return@Screen
        }
        // The empty-state text depends on the wall: the combined children wall gets its own
        // sentence.
        if (loaded.isEmpty()) {
            Text(
                if (children) tr("Tvoje děti zatím nic nenapsaly.")
                else tr("Zatím tu nic není."),
                color = slate500,
            )
        }
        // The children flag is passed as showGroup, so only the combined wall labels each post
        // with its group name.
        loaded.forEach { p ->
            Card {
                wallPostCardContent(p, children, api, messageState, postsState)
            }
        }
        // The button appears only when the last page load reported more posts. loadMorePosts
        // receives the loaded list and the holders, so it can append the next page and update the
        // more flag.
        if (more) {
            OutlinedButton(
                onClick = {
                    scope.launch { loadMorePosts(loaded, children, api, groupIdState, postsState, moreState, messageState) }
                },
                modifier = Modifier.fillMaxWidth(),
            ) { Text(tr("Zobrazit starší příspěvky")) }
        }
    }
}

@Composable
private fun PostCardContent(
    p: WallPost,
    showGroup: Boolean,
    api: ApiClient,
    onMessage: (UiMessage?) -> Unit,
    onRemoved: () -> Unit
) {
    // All local state is keyed on p.id. A new WallPost object with the same id keeps its comment
    // list, expand flag and draft; a different post starts fresh.
    val scope = rememberCoroutineScope()
    var comments by remember(p.id) { mutableStateOf(p.comments) }
    var showAll by remember(p.id) { mutableStateOf(false) }
    var writing by remember(p.id) { mutableStateOf(false) }
    var text by remember(p.id) { mutableStateOf("") }
    var sharing by remember(p.id) { mutableStateOf(false) }

    // The share dialog is part of the card's composition while sharing is true. Closing it resets
    // the flag and forwards its optional message to the wall banner.
    if (sharing) {
        SharePostDialog(api, p.id) {
            sharing = false
            onMessage(it)
        }
    }

    Row(verticalAlignment = Alignment.CenterVertically) {
        // The author avatar is 36 dp here; comment avatars below use 28 dp.
        UserAvatar(p.author.avatar, p.author.name, api, 36.dp)
        Spacer(Modifier.width(10.dp))
        Column(Modifier.weight(1f)) {
            Text(p.author.name, fontWeight = FontWeight.Medium)
            // The group suffix is added only when showGroup is set and the post has a group. For
            // example, the label plus " · " and the group name.
            val group = if (showGroup) p.group?.let { " · ${it.name}" } ?: "" else ""
            Text("${p.label}$group", color = slate500, fontSize = 12.sp)
        }
        // Delete is offered only when the server allows it. Success calls onRemoved, so the wall
        // drops the post without reloading; failure shows the error text.
        if (p.canDelete) {
            TextButton(onClick = {
                scope.launch {
                    try {
                        api.deletePost(p.id)
                        onRemoved()
                    } catch (e: Exception) {
                        onMessage(UiMessage(e.message ?: "", isError = true))
                    }
                }
            }) {
                Text(tr("Smazat"))
            }
        }
        // Reporting is offered only on other people's posts, never on one's own.
        if (!p.mine) {
            TextButton(onClick = {
                // Shows the server's reply to the report.
                scope.launch { reportPostAction(onMessage, api, p) }
            }) {
                Text(tr("⚑ Nahlásit"))
            }
        }
    }

    // A post may have only attachments, so blank text is skipped instead of drawn as an empty
    // line.
    if (p.content.isNotBlank()) {
        Text(p.content, color = tc(0xFF1E293B))
    }
    p.images.forEach { PostImageView(it, api) }
    p.documents.forEach { PostDocumentView(it, api) }
    p.preview?.let { LinkPreviewCard(it, api) }

    Row(verticalAlignment = Alignment.CenterVertically) {
        // Reactions are addressed by the kind "POST" and the post id. Their errors go to the same
        // message callback as the other actions.
        ReactionsRow("POST", p.id, p.reactions, api, { onMessage(it) })
        Spacer(Modifier.weight(1f))
        // The comment button hides while the composer is open, so it cannot be opened twice.
        if (p.canComment && !writing) {
            TextButton(onClick = { writing = true }) {
                Text(tr("💬 Komentovat"))
            }
        }
        TextButton(onClick = { sharing = true }) {
            Text(tr("Sdílet"))
        }
    }

    // The comment area appears when there are comments or the user has started writing a first
    // one.
    if (comments.isNotEmpty() || writing) {
        HorizontalDivider(color = slate200)
        // The expand button exists only for more than three comments and only while collapsed.
        // Once expanded, there is no way back to three.
        if (comments.size > 3 && !showAll) {
            TextButton(onClick = { showAll = true }) {
                Text(tr("Zobrazit všechny komentáře ({1})", comments.size))
            }
        }
        // Only the last three comments are shown until the user expands the list
        val visible = if (showAll) comments else comments.takeLast(3)
        visible.forEach { c ->
            Row(verticalAlignment = Alignment.Top) {
                UserAvatar(c.author.avatar, c.author.name, api, 28.dp)
                Spacer(Modifier.width(8.dp))
                Column(
                    Modifier.weight(1f).background(tc(0xFFF8FAFC), RoundedCornerShape(10.dp)).padding(8.dp)
                ) {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Text(
                            "${c.author.name} · ${c.label}",
                            modifier = Modifier.weight(1f),
                            fontWeight = FontWeight.Medium,
                            fontSize = 13.sp
                        )
                        if (c.canDelete) {
                            Text(
                                tr("Smazat"),
                                modifier = Modifier.clickable {
                                    // A successful delete removes the comment from the local list
                                    // by id. The post itself is not reloaded.
                                    scope.launch {
                                        try {
                                            api.deleteComment(c.id)
                                            comments = comments.filter { it.id != c.id }
                                        } catch (e: Exception) {
                                            onMessage(UiMessage(e.message ?: "", isError = true))
                                        }
                                    }
                                }.padding(4.dp),
                                color = rose600,
                                fontSize = 12.sp
                            )
                        }
                        // Comments, like posts, can only be reported by someone other than their
                        // author.
                        if (!c.mine) {
                            Text(
                                "⚑",
                                modifier = Modifier.clickable {
                                    // Shows the server's reply to the report.
                                    scope.launch { postCardReportComment(onMessage, api, c) }
                                }.padding(4.dp),
                                color = slate500,
                                fontSize = 13.sp
                            )
                        }
                    }
                    Text(c.content, color = tc(0xFF1E293B), fontSize = 14.sp)
                    // Comment reactions use the kind "COMMENT" with the comment id, and pass an
                    // extra true flag that post reactions do not.
                    ReactionsRow("COMMENT", c.id, c.reactions, api, { onMessage(it) }, true)
                }
            }
        }

        if (p.canComment && writing) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                OutlinedTextField(
                    value = text,
                    onValueChange = { text = it },
                    modifier = Modifier.weight(1f),
                    placeholder = { Text(tr("Napiš komentář…")) }
                )
                // Emoji are appended straight to the draft with no length cap, unlike the wall
                // composer.
                EmojiButton { text += it }
                Button(
                    onClick = {
                        scope.launch {
                            try {
                                // The trimmed text is sent. On success the created comment is
                                // appended and the draft cleared; on failure the draft is kept, so
                                // the user can send it again.
                                val created = api.addComment(p.id, text.trim())
                                comments = comments + created
                                text = ""
                            } catch (e: Exception) {
                                onMessage(UiMessage(e.message ?: "", isError = true))
                            }
                        }
                    },
                    enabled = text.isNotBlank()
                ) {
                    Text(tr("Odeslat"))
                }
            }
        }
    }
}

// Small getter and setter functions that read and write the state holders used by the wall,
// calendar, announcements and child-control screens.

private fun wallScreenGroups(groups: MutableState<List<WallGroup>?>): List<WallGroup>? = groups.value
/**
 * Each setter simply assigns the holder's value. Compose then recomposes every reader of that
 * holder.
 */
private fun setWallScreenGroups(groups: MutableState<List<WallGroup>?>, v: List<WallGroup>?) { groups.value = v }
private fun wallScreenGroupId(groupId: MutableState<String?>): String? = groupId.value
private fun setWallScreenGroupId(groupId: MutableState<String?>, v: String?) { groupId.value = v }
private fun wallScreenPosts(posts: MutableState<List<WallPost>?>): List<WallPost>? = posts.value
private fun setWallScreenPosts(posts: MutableState<List<WallPost>?>, v: List<WallPost>?) { posts.value = v }
private fun wallScreenMore(more: MutableState<Boolean>): Boolean = more.value
private fun setWallScreenMore(more: MutableState<Boolean>, v: Boolean) { more.value = v }
private fun wallScreenText(text: MutableState<String>): String = text.value
private fun setWallScreenText(text: MutableState<String>, v: String) { text.value = v }
private fun wallScreenMessage(message: MutableState<UiMessage?>): UiMessage? = message.value
private fun setWallScreenMessage(message: MutableState<UiMessage?>, v: UiMessage?) { message.value = v }
private fun wallScreenReload(reload: MutableState<Int>): Int = reload.value
private fun setWallScreenReload(reload: MutableState<Int>, v: Int) { reload.value = v }
private fun wallScreenImage(image: MutableState<PickedImage?>): PickedImage? = image.value
private fun setWallScreenImage(image: MutableState<PickedImage?>, v: PickedImage?) { image.value = v }
private fun wallScreenPreview(preview: MutableState<LinkPreview?>): LinkPreview? = preview.value
private fun setWallScreenPreview(preview: MutableState<LinkPreview?>, v: LinkPreview?) { preview.value = v }
private fun wallScreenPublishing(publishing: MutableState<Boolean>): Boolean = publishing.value
private fun setWallScreenPublishing(publishing: MutableState<Boolean>, v: Boolean) { publishing.value = v }
private fun calendarScreenData(data: MutableState<CalendarData>): CalendarData = data.value
private fun setCalendarScreenData(data: MutableState<CalendarData>, v: CalendarData) { data.value = v }
private fun calendarScreenMessage(message: MutableState<UiMessage>): UiMessage = message.value
private fun setCalendarScreenMessage(message: MutableState<UiMessage>, v: UiMessage) { message.value = v }
private fun calendarScreenReload(reload: MutableState<Int>): Int = reload.value
private fun setCalendarScreenReload(reload: MutableState<Int>, v: Int) { reload.value = v }
private fun calendarScreenPerson(person: MutableState<Int>): Int = person.value
private fun setCalendarScreenPerson(person: MutableState<Int>, v: Int) { person.value = v }
private fun calendarScreenDay(day: MutableState<Int?>): Int? = day.value
private fun setCalendarScreenDay(day: MutableState<Int?>, v: Int?) { day.value = v }
private fun announcementsScreenData(data: MutableState<AnnouncementsData>): AnnouncementsData = data.value
private fun setAnnouncementsScreenData(data: MutableState<AnnouncementsData>, v: AnnouncementsData) { data.value = v }
private fun announcementsScreenMessage(message: MutableState<UiMessage>): UiMessage = message.value
private fun setAnnouncementsScreenMessage(message: MutableState<UiMessage>, v: UiMessage) { message.value = v }
private fun announcementsScreenReload(reload: MutableState<Int>): Int = reload.value
private fun setAnnouncementsScreenReload(reload: MutableState<Int>, v: Int) { reload.value = v }
private fun announcementsScreenTarget(target: MutableState<String>): String = target.value
private fun setAnnouncementsScreenTarget(target: MutableState<String>, v: String) { target.value = v }
private fun announcementsScreenTitle(title: MutableState<String>): String = title.value
private fun setAnnouncementsScreenTitle(title: MutableState<String>, v: String) { title.value = v }
private fun announcementsScreenBody(body: MutableState<String>): String = body.value
private fun setAnnouncementsScreenBody(body: MutableState<String>, v: String) { body.value = v }
private fun childControlsPassword(password: MutableState<String>): String = password.value
private fun setChildControlsPassword(password: MutableState<String>, v: String) { password.value = v }
private fun childControlsScreenTime(screenTime: MutableState<ScreenTime>): ScreenTime = screenTime.value
private fun setChildControlsScreenTime(screenTime: MutableState<ScreenTime>, v: ScreenTime) { screenTime.value = v }
private fun childControlsLimit(limit: MutableState<String>): String = limit.value
private fun setChildControlsLimit(limit: MutableState<String>, v: String) { limit.value = v }
private fun childControlsMessage(message: MutableState<UiMessage>): UiMessage = message.value
private fun setChildControlsMessage(message: MutableState<UiMessage>, v: UiMessage) { message.value = v }

private fun setPostCardText(textState: MutableState<String>, text: String): Unit {
    textState.value = text;
}
private fun postCardSharing(sharingState: MutableState<Boolean>): Boolean {
    return sharingState.value;
}
private fun setPostCardSharing(sharingState: MutableState<Boolean>, sharing: Boolean): Unit {
    sharingState.value = sharing;
}
private fun onWallImagePicked(imageState: MutableState<PickedImage?>, image: PickedImage): Unit {
    return setWallScreenImage(imageState, image);
}
private fun onWallDocumentPicked(imageState: MutableState<PickedImage?>, image: PickedImage): Unit {
    return setWallScreenImage(imageState, image);
}
// Switches to the chosen group and clears the loaded posts and any message.
private fun selectWallGroup(group: WallGroup, groupIdState: MutableState<String?>, postsState: MutableState<List<WallPost>?>, messageState: MutableState<UiMessage?>): Unit {
    // Choosing the wall that is already selected does nothing, so the loaded posts and the banner
    // stay.
    if (wallScreenGroupId(groupIdState) == group.id) return;
    setWallScreenGroupId(groupIdState, group.id);
    // Clearing the posts to null brings back the spinner. The change of groupId restarts the
    // page-loading effect for the new group.
    setWallScreenPosts(postsState, null);
    // Any message from the previous wall is cleared, so it does not appear to belong to the new
    // one.
    setWallScreenMessage(messageState, null);
}
@Composable
private fun WallGroupLabel(group: WallGroup): Unit {
    val label: String;
    // Groups with audience "ADULTS" get a fixed symbol in front of their name, so adult-only walls
    // stand out among the chips.
    if (group.audience != "ADULTS") {
        label = group.name;
    } else {
        label = "\uD83D\uDC6A " + group.name;
    }
    Text(label);
}
private fun updateWallText(textState: MutableState<String>, text: String): Unit {
    // Every edit keeps at most the first 2000 characters of the new text.
    return setWallScreenText(textState, text.take(2000));
}
@Composable
private fun WallPostPlaceholder(group: WallGroup): Unit {
    val placeholder: String;
    // Adult-only groups are addressed with the formal plural and their groupName; other groups are
    // addressed informally with their name.
    if (group.audience == "ADULTS") {
        placeholder = tr("Napište rodičům a učitelům skupiny {1}…", group.groupName);
    } else {
        placeholder = tr("Napiš něco skupině {1}…", group.name);
    }
    Text(placeholder);
}
private fun appendWallEmoji(textState: MutableState<String>, emoji: String): Unit {
    // The cap is applied after appending, so an emoji that would push the text past 2000
    // characters is cut off, entirely or in part.
    return setWallScreenText(textState, (wallScreenText(textState) + emoji).take(2000));
}
private fun showWallMessage(messageState: MutableState<UiMessage?>, message: UiMessage?): Unit {
    return setWallScreenMessage(messageState, message);
}
@Composable
private fun ColumnScope.wallPostCardContent(post: WallPost, showGroup: Boolean, api: ApiClient, messageState: MutableState<UiMessage?>, postsState: MutableState<List<WallPost>?>): Unit {
    // Remembered without a key, so it keeps the messageState from the first composition.
    var onMessage = remember { { message: UiMessage? -> showWallMessage(messageState, message); }; };
    // Drops the removed post from the loaded list.
    var onRemoved = remember(post) {
        {
            // Removing a post filters the current list by id. If the list is null, it stays null.
            setWallScreenPosts(postsState, wallScreenPosts(postsState)?.filter { it.id != post.id });
        };
    };
    // The card reports messages and removals through these two callbacks instead of touching the
    // wall's state holders itself.
    PostCardContent(post, showGroup, api, onMessage, onRemoved);
}

/**
 * Timetable screen. Loads the calendar whenever [reload] changes and shows it
 * inside [Screen].
 */
@Composable
fun CalendarScreen(api: ApiClient) {
    // A null calendar means it has not loaded yet. The screen shows a spinner until the first
    // successful load.
    val data = remember { mutableStateOf<CalendarData?>(null) }
    val message = remember { mutableStateOf<UiMessage?>(null) }
    // Counter whose only job is to restart the load effect.
    val reload = remember { mutableStateOf(0) }
    // person is an index into data.calendars. day is null until the user picks a day chip, and the
    // content then falls back to a default day.
    val person = remember { mutableStateOf(0) }
    val day = remember { mutableStateOf<Int?>(null) }
    // The scope runs the exception toggles started from event cards.
    val scope = rememberCoroutineScope()
    // Incrementing reload restarts this effect and fetches the calendar again.
    LaunchedEffect(reload.value) {
        val (result, err) = runAction(null) { api.calendar() }
        // A failed load keeps the previous calendar, so the timetable stays visible after an
        // error.
        result?.let { data.value = it }
        // An error sets the banner, but a later success does not clear it here.
        err?.let { message.value = it }
    }
    Screen(tr("Rozvrh")) {
        calendarScreenContent(message, data, person, day, scope, api, reload)
    }
}

private fun selectPerson(i: Int, person: MutableState<Int>) {
    // The index is not range-checked here. The content reads it with getOrNull, so a stale index
    // shows an empty timetable instead of crashing.
    person.value = i
}

@Composable
private fun PersonName(c: PersonCalendar) = Text(c.name)

private fun selectDay(n: Int, day: MutableState<Int?>) {
    // Storing an explicit day overrides the default of today for the rest of this screen's life.
    day.value = n
}

// Two-letter day abbreviation, marked when it is today
@Composable
private fun DayLabel(n: Int, d: CalendarData) =
    Text(DAY_NAMES[n - 1].take(2) + if (n == d.now.day) " •" else "")

/**
 * The label states the opposite of the current flag: an event with activity allowed offers to
 * cancel the exception, other events offer to grant it.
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
            // A lesson with a period number gets it as a prefix, for example period 3 of
            // "Mathematics" reads "3. Mathematics". Events without a period show the bare title.
            val title = (e.period?.let { "$it. " } ?: "") + e.title
            Text(
                title,
                fontWeight = FontWeight.SemiBold,
                color = if (e.groupType == "CLUB") tc(0xFF065F46) else tc(0xFF312E81),
            )
            // Only the non-null parts among group, teacher and room are joined with " · ". With
            // all three null, the line is empty.
            val sub = listOfNotNull(e.groupName, e.teacher, e.room).joinToString(" · ")
            Text(sub, color = slate500, fontSize = 13.sp)
        }
        // The "now" mark comes from the caller's calculation. The card does not look at the clock
        // itself.
        if (now) Text(tr("TEĎ"), color = indigo600, fontSize = 12.sp, fontWeight = FontWeight.Bold)
    }
    if (e.allowActivity) {
        Text(tr("💻 Během hodiny jsou zeď a zprávy povolené"), color = tc(0xFF047857), fontSize = 12.sp)
    }
    if (e.canSetException) {
        // The toggle gets the message and reload holders, so after the server call it can report
        // errors and reload the calendar to show the new flag.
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
    // The intro text is drawn before the data check, so it is visible while the calendar loads.
    Text(
        tr("Školní vyučování a kroužky. Během vyučování se žákům zeď a zprávy samy vypnou – pokud učitel nedá výjimku."),
        color = Slate500,
    )
    // The banner precedes the spinner, so an error on the first load shows above it.
    MessageBanner(messageState.value)
    val data = dataState.value
    if (data == null) {
        CircularProgressIndicator()
        return
    }
    // Person chips appear only when the user can see more than one calendar, for example a parent
    // with several children.
    if (data.calendars.size > 1) {
        Row(
            modifier = Modifier.horizontalScroll(rememberScrollState()),
            horizontalArrangement = Arrangement.spacedBy(6.dp),
        ) {
            // The chip index matches the list index, which is what personState stores.
            data.calendars.forEachIndexed { index, person ->
                FilterChip(
                    selected = index == personState.value,
                    onClick = { selectPerson(index, personState) },
                    label = { PersonName(person) },
                )
            }
        }
    }
    // If the index is out of range, or the person has no events, the list is empty and the "nobody
    // uploaded" note is shown.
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
    // The shown day is the explicit choice if any, otherwise today if it lies in range, otherwise
    // Monday (1). For example, on a Saturday (6) with no weekend events the range is 1..5, so
    // Monday is shown.
    val shown = dayState.value ?: data.now.day.takeIf { it in range } ?: 1
    Row(
        modifier = Modifier.horizontalScroll(rememberScrollState()),
        horizontalArrangement = Arrangement.spacedBy(6.dp),
    ) {
        // One chip per day in range. The chip whose number equals shown is selected, even when
        // that day is only the fallback.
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
    // Events are filtered by day only; their order is the order in which the server listed them.
    val today = events.filter { it.day == shown }
    if (today.isEmpty()) Text(tr("V tento den nic není."), color = Slate500)
    for (event in today) {
        // An event is current when it is on today's day and the current minute lies in [start,
        // end), with the start inclusive and the end exclusive. For example, start 480, end 525
        // and now 500 marks it; now 525 does not.
        val isCurrent =
            event.day == data.now.day && event.start <= data.now.minutes && data.now.minutes < event.end
        // The same flag highlights the card border and shows the "now" mark inside the card.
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
    // picking opens the date and time panel. It is local state, so it resets when ReminderChoice
    // leaves the composition.
    var picking by remember { mutableStateOf(false) }
    // The presets are offsets from now: none, 1 hour, 3 hours, 1 day and 7 days. The null entry
    // means no reminder.
    val presets = listOf(null to tr("Bez upomínky"), 1.hours to tr("Za hodinu"), 3.hours to tr("Za 3 hodiny"),
        1.days to tr("Zítra"), 7.days to tr("Za týden"))
    Row(Modifier.horizontalScroll(rememberScrollState()), horizontalArrangement = Arrangement.spacedBy(6.dp)) {
        // A preset chip is selected only when no exact time is set, the panel is closed, and its
        // offset equals selected. Clicking it closes the panel and reports the offset.
        presets.forEach { (after, label) ->
            FilterChip(selected = exact == null && !picking && after == selected,
                onClick = { picking = false; onPreset(after) }, label = { Text(label) })
        }
        // The last chip toggles the panel. Once an exact time is chosen, the chip shows that
        // time's label instead of "Další".
        FilterChip(selected = exact != null || picking, onClick = { picking = !picking }, label = { Text(exact?.label ?: tr("Další")) })
    }
    // With the panel closed, only the chip row is drawn.
    if (!picking) return
    Text(tr("Vybrat datum a čas"), color = Slate900, fontWeight = FontWeight.SemiBold)
    // The picker counts days in UTC milliseconds, so today is passed as its UTC midnight.
    val date = rememberDatePickerState(initialSelectedDateMillis = java.time.LocalDate.now().atStartOfDay(ZoneOffset.UTC).toInstant().toEpochMilli())
    // The date picker is shown without a title, headline or mode toggle, so only the calendar grid
    // is used.
    DatePicker(date, title = null, headline = null, showModeToggle = false)
    var time by remember { mutableStateOf("") }
    var past by remember { mutableStateOf(false) }
    // The time is trimmed and left-padded to five characters before parsing. For example, "7:30"
    // becomes "07:30" and parses, while "730" becomes "00730" and gives null, which keeps the
    // button disabled.
    val clock = runCatching { LocalTime.parse(time.trim().padStart(5, '0')) }.getOrNull()
    // Editing the time clears the "already passed" warning, so it shows only for the last
    // confirmed attempt.
    OutlinedTextField(time, { time = it; past = false }, label = { Text(tr("V kolik hodin?")) },
        placeholder = { Text("HH:MM") }, singleLine = true)
    if (past) Text(tr("Ten čas už byl – vyber pozdější."), color = Rose600, fontSize = 13.sp)
    // The button needs both a parsed time and a selected date. The picked UTC midnight is turned
    // back into a calendar date, then combined with the time in the device's time zone.
    Button(enabled = clock != null && date.selectedDateMillis != null, onClick = {
        val day = Instant.ofEpochMilli(date.selectedDateMillis!!).atZone(ZoneOffset.UTC).toLocalDate()
        val at = LocalDateTime.of(day, clock!!).atZone(ZoneId.systemDefault())
        if (!at.toInstant().isAfter(Instant.now())) {
            // A time equal to or before now is rejected. The panel stays open with the warning.
            past = true
        } else {
            picking = false
            // The reminder carries the exact instant as an ISO string plus a short label. The
            // label shows day and month, then hour and minute, without leading zeros on day, month
            // or hour.
            onExact(PickedReminder(at.toInstant().toString(), DateTimeFormatter.ofPattern("d. M. H:mm").format(at)))
        }
    }) { Text(tr("Hotovo")) }
}

/** Notes: one's own with reminder, done, sharing and delete; below them the notes shared with one. */
@Composable
fun NotesScreen(api: ApiClient) {
    // A null data means the notes are still loading. The composer is drawn anyway, so a note can
    // be written before the list arrives.
    var data by remember { mutableStateOf<NotesData?>(null) }
    val message = remember { mutableStateOf<UiMessage?>(null) }
    val reload = remember { mutableStateOf(0) }
    val text = remember { mutableStateOf("") }
    // remind holds a preset offset and exact holds a picked instant. Choosing a preset clears
    // exact, and the exact time wins when both are set.
    val remind = remember { mutableStateOf<Duration?>(null) }
    val exact = remember { mutableStateOf<PickedReminder?>(null) }
    // "remind:<id>" or "share:<id>": the one note whose reminder or sharing panel is open.
    var panel by remember { mutableStateOf<String?>(null) }
    val scope = rememberCoroutineScope()
    // Bumping reload after any successful action restarts this effect and refreshes the whole
    // notes list.
    LaunchedEffect(reload.value) {
        val (result, err) = runAction(null) { api.notes() }
        // A failed reload keeps the previous notes, and its error goes to the banner.
        result?.let { data = it }
        err?.let { message.value = it }
    }
    // Runs one note action, shows its result and reloads after a success.
    fun act(ok: String?, action: suspend () -> Unit) = scope.launch { actAndReload(ok, action, message, reload) }
    Screen(tr("Poznámky")) {
        Text(tr("Tvoje soukromé poznámky. Můžeš si nastavit upomínku a poznámku sdílet s lidmi, kterým můžeš psát."), color = Slate500)
        MessageBanner(message.value)
        SectionCard(tr("Nová poznámka")) {
            OutlinedTextField(text.value, { text.value = it }, Modifier.fillMaxWidth(),
                placeholder = { Text(tr("Napiš poznámku…")) }, minLines = 2)
            // Picking a preset resets the exact choice. Picking an exact time leaves the old
            // preset in remind, but it is ignored on save.
            ReminderChoice(remind.value, exact.value, { remind.value = it; exact.value = null }, { exact.value = it })
            Button(enabled = text.value.isNotBlank(), onClick = {
                act(tr("Poznámka je uložená.")) {
                    // The reminder is computed at the moment of saving, not at the moment of
                    // choosing. For example, "in 3 hours" picked at 10:00 and saved at 10:05
                    // reminds at 13:05. saveNoteAndReset also receives the holders, so it can
                    // clear the composer.
                    saveNoteAndReset(api, text.value.trim(), exact.value?.iso ?: remindAt(remind.value), text, remind, exact)
                }
            }) { Text(tr("Uložit")) }
        }
        val d = data
        if (d == null) {
            CircularProgressIndicator()
            return@Screen
        }
        // Notes of one's own and shared notes are separate lists, so an empty own list still lets
        // the shared section appear below.
        if (d.mine.isEmpty()) Text(tr("Zatím tu nemáš žádné poznámky."), color = Slate500)
        for (n in d.mine) Card {
            // Finished notes are struck through rather than hidden.
            Text(n.text, color = Slate900, textDecoration = if (n.done) TextDecoration.LineThrough else null)
            n.remindLabel?.let { Text(tr("Upomínka: {1}", it), color = Slate500, fontSize = 13.sp) }
            if (n.sharedWith.isNotEmpty()) {
                Text(tr("Sdíleno s: {1}", n.sharedWith.joinToString(", ") { it.name }), color = Slate500, fontSize = 13.sp)
            }
            Row(Modifier.horizontalScroll(rememberScrollState())) {
                // The done button toggles: its label follows the note's current done flag, and the
                // list reloads after the change.
                TextButton(onClick = { act(null) { toggleNoteDone(api, n) } }) {
                    Text(if (n.done) tr("Vrátit jako nehotové") else tr("Hotovo"))
                }
                // panel holds a single key, so opening one note's reminder or sharing panel closes
                // any other open panel. Clicking the same button again closes it.
                TextButton(onClick = { panel = if (panel == "remind:${n.id}") null else "remind:${n.id}" }) { Text(tr("Upomenout")) }
                // The share button appears only when the server allows sharing. A panel key that
                // is already set still opens only through this button.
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
                // With no contacts there is nothing to tick, so the list below is empty and only
                // the note is shown.
                if (d.contacts.isEmpty()) Text(tr("Zatím tu není nikdo, s kým jde sdílet."), color = Slate500, fontSize = 13.sp)
                else Text(tr("Sdílenou poznámku uvidí jen vybraní lidé a nemohou ji měnit."), color = Slate500, fontSize = 13.sp)
                // The currently shared ids are computed once per composition and used for every
                // checkbox.
                val ids = n.sharedWith.map { it.id }
                d.contacts.forEach { c ->
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        // Each tick sends the complete new list of ids, with this contact added or
                        // removed, rather than a single change. The boxes only change state after
                        // the reload brings the new sharedWith list.
                        Checkbox(checked = c.id in ids, onCheckedChange = { on ->
                            act(null) { updateShareWith(api, n, if (on) ids + c.id else ids - c.id) }
                        })
                        // The relation is shown after the name only when it is non-empty.
                        Text(if (c.relation.isEmpty()) c.name else "${c.name} · ${c.relation}", color = Slate900, fontSize = 14.sp)
                    }
                }
            }
        }
        // The shared section, with its heading, appears only when someone has shared at least one
        // note with the user.
        if (d.shared.isNotEmpty()) {
            Text(tr("Sdíleno se mnou"), color = Slate900, fontSize = 18.sp, fontWeight = FontWeight.Bold)
            for (n in d.shared) Card {
                Text(n.text, color = Slate900, textDecoration = if (n.done) TextDecoration.LineThrough else null)
                // The owner line appears only when the note has an owner.
                n.owner?.let { Text(tr("Od: {1}", it.name), color = Slate500, fontSize = 13.sp) }
                // Shared notes offer only "hide". They have no done, reminder or sharing buttons,
                // matching the rule stated above that recipients cannot change them.
                TextButton(onClick = { act(null) { deleteNoteFromCard(api, n) } }, contentPadding = PaddingValues(0.dp)) { Text(tr("Skrýt")) }
            }
        }
    }
}
