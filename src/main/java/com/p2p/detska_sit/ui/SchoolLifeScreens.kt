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
        lockedScreenLambda0(restriction, onNavigate)
    }
}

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
    // Unlocked restrictions render nothing, so callers can place the banner unconditionally.
    if (!restriction.locked) return
    Text("⏰ ${restriction.message ?: ""}", color = tc(0xFF92400E), fontSize = 14.sp,
        modifier = Modifier.fillMaxWidth()
            .background(tc(0xFFFFFBEB)).padding(horizontal = 16.dp, vertical = 10.dp))
}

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
    // Stays null until the first load succeeds.
    val dataState = remember { mutableStateOf<AnnouncementsData?>(null) }
    val messageState = remember { mutableStateOf<UiMessage?>(null) }
    val reloadState = remember { mutableStateOf(0) }
    val targetState = remember { mutableStateOf<String?>(null) }
    val titleState = remember { mutableStateOf("") }
    val bodyState = remember { mutableStateOf("") }

    val reload = getAnnouncementsReload(reloadState)
    // Keyed on the reload counter, so bumping reloadState cancels any running load and starts a
    // fresh one; the first load runs on entry.
    LaunchedEffect(reload) {
        val (r, msg) = runAction(null) { LoadAnnouncements(api)() }
        if (r != null) {
            setAnnouncementsData(dataState, r)
            // Preselect the first available target only when none is chosen yet
            if (getAnnouncementsTarget(targetState) == null) {
                // With no targets this stays null, so the next reload tries the preselection
                // again.
                setAnnouncementsTarget(targetState, r.targets.firstOrNull()?.id)
            }
        }
        // The message is stored separately from the result, so a load can update the data and
        // still show a message.
        if (msg != null) setAnnouncementsMessage(messageState, msg)
    }

    Screen(tr("Oznámení")) {
        announcementsScreenLambda19(dataState, messageState, scope, api, targetState, titleState, bodyState, reloadState)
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
    Row(
        modifier = Modifier.horizontalScroll(rememberScrollState()),
        horizontalArrangement = Arrangement.spacedBy(6.dp),
    ) {
        // Only the chip whose id matches the stored target shows as selected, and tapping it again
        // keeps it selected.
        data.targets.forEach { t ->
            FilterChip(
                selected = t.id == targetState.value,
                onClick = { targetState.value = t.id },
                label = { Text(t.label) },
            )
        }
    }

    // Input beyond 120 characters, including pasted text, is cut off silently rather than
    // rejected.
    OutlinedTextField(
        value = titleState.value,
        onValueChange = { titleState.value = it.take(120) },
        modifier = Modifier.fillMaxWidth(),
        label = { Text(tr("Nadpis")) },
        singleLine = true,
    )

    // The body is capped at 4000 characters the same way.
    OutlinedTextField(
        value = bodyState.value,
        onValueChange = { bodyState.value = it.take(4000) },
        modifier = Modifier.fillMaxWidth(),
        label = { Text(tr("Text oznámení")) },
        minLines = 3,
    )

    // Blank or whitespace-only text does not count as filled in, and the target stays null until a
    // chip is tapped.
    val canCreate =
        titleState.value.isNotBlank() && bodyState.value.isNotBlank() && targetState.value != null

    Button(
        onClick = {
            scope.launch {
                // Submission runs in the caller's scope, not inside this composition.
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
    messageDelegate: MutableState<UiMessage?>,
    reloadDelegate: MutableState<Int>,
) {
    Row {
        // Weight 1f gives this column the leftover width, pushing the delete button to the row's
        // end.
        Column(modifier = Modifier.weight(1f)) {
            Text(
                text = announcement.title,
                color = Slate900,
                fontSize = 17.sp,
                fontWeight = FontWeight.Bold,
            )
            // The author and its separator appear only when author is non-null: "audience · label
            // · author" or "audience · label".
            Text(
                text = "${announcement.audience} · ${announcement.label}${announcement.author?.let { " · $it" } ?: ""}",
                color = Slate500,
                fontSize = 12.sp,
            )
        }
        if (announcement.canDelete) {
            // Kept across recompositions; rebuilt only when scope, api or announcement changes.
            val doDelete =
                remember(scope, api, announcement) {
                    {
                        scope.launch {
                            DeleteAnnouncement(
                                api = api,
                                announcement = announcement,
                                messageState = messageDelegate,
                                reloadState = reloadDelegate,
                            )()
                        }
                        // Ends with Unit so the lambda returns Unit, not the Job from launch,
                        // matching onClick's () -> Unit type.
                        Unit
                    }
                }
            TextButton(
                onClick = doDelete,
            ) { Text(tr("Smazat"), color = Rose600, fontWeight = FontWeight.Bold) }
        }
    }
    Text(
        text = announcement.body,
        color = tc(0xFF1E293B),
    )
}

// Body of the announcements screen: intro text, then a spinner while loading,
// otherwise the composer card (when there are targets) and the list of announcements.
@Composable
private fun ColumnScope.announcementsScreenLambda19(
    dataDelegate: MutableState<AnnouncementsData?>,
    messageDelegate: MutableState<UiMessage?>,
    scope: CoroutineScope,
    api: ApiClient,
    targetDelegate: MutableState<String?>,
    titleDelegate: MutableState<String>,
    bodyDelegate: MutableState<String>,
    reloadDelegate: MutableState<Int>
) {
    Text(tr("Zprávy od školy a učitelů. Vidí je žáci dané školy nebo třídy, jejich rodiče a učitelé."), color = Slate500)

    val d = dataDelegate.value
    if (d == null) {
        // While data is still null, the banner stays above the spinner, so a message such as a
        // load failure is not hidden behind the loading state.
        MessageBanner(messageDelegate.value)
        CircularProgressIndicator()
    } else {
        // The composer appears only when there is at least one target to post to; with no targets
        // the list is still shown.
        if (d.targets.isNotEmpty()) {
            SectionCard(tr("Nové oznámení")) {
                AnnouncementsForm(scope, api, d, targetDelegate, titleDelegate, bodyDelegate, messageDelegate, reloadDelegate)
            }
        }

        MessageBanner(messageDelegate.value)

        // With no items, forEach draws nothing, so this placeholder is the only content after the
        // banner.
        if (d.items.isEmpty()) {
            Text(tr("Zatím žádná oznámení."), color = Slate500)
        }
        d.items.forEach { a ->
            Card {
                announcementCardContent(a, scope, api, messageDelegate, reloadDelegate)
            }
        }
    }
}

// Content of one audit entry card.
@Composable
private fun ColumnScope.auditScreenLambda10_2_0(
    e: AuditEntry
) {
    Text("${e.action} · ${e.label}", color = Slate900, fontSize = 14.sp, fontWeight = FontWeight.SemiBold)
    Text(e.summary, color = tc(0xFF334155), fontSize = 14.sp)
    Text(e.actor, color = Slate500, fontSize = 12.sp)
}

// Audit log of the school: who created accounts, linked parents to children,
// added members to the school or a group, or set a password.
@Composable
fun AuditScreen(api: ApiClient, schoolId: String? = null) {

    var items by remember { mutableStateOf<List<AuditEntry>?>(null) }

    var message by remember { mutableStateOf<UiMessage?>(null) }

    var query by remember { mutableStateOf("") }

    val scope = rememberCoroutineScope()

    // Each call starts a new job without cancelling earlier ones, so whichever request finishes
    // last sets the list.
    fun load(): Job = scope.launch {
        try {
            items = api.audit(query = query, schoolId = schoolId)
        } catch (e: Exception) {
            message = UiMessage(e.message ?: "", isError = true)
        }
    }

    // Reloads only when schoolId changes; typing in the search field does not reload until the
    // button is pressed.
    LaunchedEffect(schoolId) { load() }

    Screen(tr("Záznam změn")) {
        Text(
            tr("Kdo a kdy založil účet, propojil rodiče s dítětem, přidal někoho do školy nebo skupiny nebo nastavil heslo."),

            color = Slate500
        )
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
        MessageBanner(message)
        // Local copy so the delegated state can be smart-cast after the null check.
        val list = items
        // Null means no load has succeeded yet; a failed load leaves it null, so the spinner stays
        // up next to the error banner.
        if (list == null) {

            CircularProgressIndicator()

            return@Screen
        }
        if (list.isEmpty()) Text(tr("Žádné záznamy."), color = Slate500)
        for (e in list) {
            Card { auditScreenLambda10_2_0(e) }
        }
    }
}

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
        val (r) = runAction(null, { fetchScreenTime(api, childId) })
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
        Button(onClick = { scope.launch { changeChildPassword(childName, api, childId, password, message) } }, enabled = password.value.length >= 8) { Text(tr("Nastavit")) }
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
    OutlinedTextField(value = limit.value, onValueChange = { v -> limit.value = v.filter { it.isDigit() }.take(4) }, label = { Text(tr("Denní limit (minuty)")) }, singleLine = true, modifier = Modifier.fillMaxWidth(), placeholder = { Text(tr("bez limitu")) })
    Button(
        onClick = { scope.launch { saveChildRule(api, childId, s, limit, message, st) } },
    ) { Text(tr("Uložit omezení")) }
    com.p2p.detska_sit.ui.MessageBanner(message.value)
    ChildActivitySection(api, childId)
}

// Minuty jako „1 h 5 min“, pod hodinu jen „45 min“.
private fun duration(min: Int): String = if (min >= 60) "${min / 60} h ${min % 60} min" else "$min min"

// One row of an allowed time window: from and to as "HH:MM"; an empty field means no limit.
@Composable
private fun TimeRow(label: String, from: String, to: String, onFrom: (String) -> Unit, onTo: (String) -> Unit) {
    Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        Text(label, Modifier.width(110.dp), fontSize = 14.sp)
        OutlinedTextField(value = from, onValueChange = onFrom, modifier = Modifier.width(110.dp), singleLine = true, placeholder = { Text("HH:MM") })
        Text("–")
        OutlinedTextField(value = to, onValueChange = onTo, modifier = Modifier.width(110.dp), singleLine = true, placeholder = { Text("HH:MM") })
    }
}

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
    Text(if (showAll) tr("Zobrazit méně") else tr("Zobrazit vše ({1})", d.events.size))
  }
}
