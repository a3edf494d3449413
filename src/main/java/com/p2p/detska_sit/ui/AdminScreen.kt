/*
 * Administers schools, people and family links from one AdminOverview. AdminScreen loads it and
 * picks the section to show, and opening a school swaps in SchoolDetailScreen, which loads its own
 * copy. Every change goes through an Act callback that each screen builds over its own coroutine
 * scope, message banner and reload counter. A change therefore reports its text and bumps the
 * counter, and the LaunchedEffect keyed on that counter refetches the data. Form fields are
 * remembered per school, group or user id, so switching to another entity resets them.
 * HelpContactsEditor keeps a separate scope, message and reload of its own.
 */
package com.p2p.detska_sit.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.ScrollableTabRow
import androidx.compose.material3.Tab
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.p2p.detska_sit.api.ADMIN_ONLY_ROLES
import com.p2p.detska_sit.api.AdminGroup
import com.p2p.detska_sit.api.AdminOverview
import com.p2p.detska_sit.api.AdminSchool
import com.p2p.detska_sit.api.AdminUser
import com.p2p.detska_sit.api.ApiClient
import com.p2p.detska_sit.api.GROUP_TYPE_LABELS
import com.p2p.detska_sit.api.HelpContact
import com.p2p.detska_sit.api.ROLE_OPTIONS
import com.p2p.detska_sit.api.SCHOOL_ADMIN_ELIGIBLE_ROLES
import com.p2p.detska_sit.api.isStudentRole
import com.p2p.detska_sit.i18n.tr
import kotlinx.coroutines.launch

/** Runs an action with its success text, shows the message and reloads on success. */
private typealias Act = (String, suspend () -> Unit) -> Unit

/**
 * Used only for the teachers tile. A user counts when any of their roles is in this set.
 */
private val TEACHER_ROLES = setOf("TEACHER", "CLASS_TEACHER", "METHODIST")

/**
 * A linear search of the loaded users. It returns null for ids outside the overview, and callers
 * then show placeholder text or the raw id.
 */
private fun AdminOverview.nameOf(id: String) = users.firstOrNull { it.id == id }?.name

/**
 * Membership comes from each user's schoolIds, so a user belonging to two schools is counted under
 * both.
 */
private fun AdminOverview.peopleOf(school: AdminSchool) = users.filter { school.id in it.schoolIds }

/**
 * School administration: the overview of the schools in the user's scope, the schools with their
 * detail, the parent–child links, and the accounts (all of them for an administrator, those of the
 * own schools for a school admin in People).
 */
@Composable
fun AdminScreen(api: ApiClient, section: ManagementSection, title: String, onEditPage: (String) -> Unit = {}) {
    val scope = rememberCoroutineScope()
    var data by remember { mutableStateOf<AdminOverview?>(null) }
    val message = remember { mutableStateOf<UiMessage?>(null) }
    val reload = remember { mutableStateOf(0) }
    // Holds the id of the school whose detail is open; null shows the sections.
    var openSchool by remember { mutableStateOf<String?>(null) }

    // Keyed on the reload counter. Result and message are applied independently, so a successful
    // reload leaves an earlier banner in place.
    LaunchedEffect(reload.value) {
        val (result, msg) = runAction(null) { loadAdminOverview(api) }
        result?.let { data = it }
        msg?.let { message.value = it }
    }
    // Every button in the sections calls this. The success text and the suspend action go to
    // actAndReload together with this screen's message and reload states.
    val act: Act = { ok, action -> scope.launch { actAndReload(ok, action, message, reload) } }

    val schoolId = openSchool
    // The detail screen replaces the whole admin screen. Going back clears the id and bumps
    // reload, so changes made inside the detail show up in the list.
    if (schoolId != null) {
        SchoolDetailScreen(api, schoolId, onBack = { openSchool = null; reload.value++ }, onEditPage)
        return
    }
    Column(
        Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp),
    ) {
        Text(title, color = slate900, fontSize = 24.sp, fontWeight = FontWeight.Bold)
        MessageBanner(message.value)
        val d = data
        if (d == null) {
            // The spinner shows only while there is neither data nor a message, so a failed first
            // load leaves just the banner.
            if (message.value == null) CircularProgressIndicator()
            return@Column
        }
        when (section) {
            ManagementSection.Overview -> OverviewSection(d)
            ManagementSection.Schools -> SchoolListSection(api, d, act) { openSchool = it }
            ManagementSection.Parents -> ParentsSection(api, d, act)
            // Users and People share one section. The flag set for People narrows the role choices
            // and preselects a school in the create form.
            ManagementSection.Users, ManagementSection.People -> UsersSection(api, d, section == ManagementSection.People, act)
        }
    }
}

@Composable
internal fun StatTile(label: String, value: String) {
    // The minimum width keeps tiles of similar size when FlowRow wraps them.
    Column(
        Modifier.widthIn(min = 130.dp).background(tc(0xFFF1F5F9), RoundedCornerShape(12.dp)).padding(14.dp),
    ) {
        Text(value, color = slate900, fontSize = 22.sp, fontWeight = FontWeight.Bold)
        Text(label, color = slate500, fontSize = 13.sp)
    }
}

@OptIn(ExperimentalLayoutApi::class)
@Composable
private fun OverviewSection(d: AdminOverview) {
    // Classes are groups of type "CLASS" and everything else counts as a club. For example, groups
    // 3.A (CLASS) and Chess (CLUB) give 1 and 1. Pupils are counted by main role only, while
    // parents and teachers are counted across all roles, so a teacher who is also a parent appears
    // in both tiles.
    d.schools.forEach { s ->
        val people = d.peopleOf(s)
        SectionCard(tr("Správa školy: {1}", s.name)) {
            FlowRow(horizontalArrangement = Arrangement.spacedBy(12.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
                StatTile(tr("Třídy"), "${s.groups.count { it.type == "CLASS" }}")
                StatTile(tr("Kroužky a skupiny"), "${s.groups.count { it.type != "CLASS" }}")
                StatTile(tr("Žáci"), "${people.count { isStudentRole(it.role) }}")
                StatTile(tr("Rodiče"), "${people.count { "PARENT" in it.getAllRoles() }}")
                StatTile(tr("Učitelé"), "${people.count { u -> u.getAllRoles().any { it in TEACHER_ROLES } }}")
            }
            // Admin ids missing from the loaded users are dropped from the list rather than shown.
            Text(tr("Správci školy: ") + s.adminIds.mapNotNull { d.nameOf(it) }.joinToString(", "), color = slate500, fontSize = 14.sp)
        }
    }
}

// ── Schools ───────────────────────────────────────────────────────────────────

@Composable
private fun SchoolListSection(api: ApiClient, d: AdminOverview, act: Act, onOpen: (String) -> Unit) {
    // Only the "ADMIN" scope can add schools. The name and city fields are handed to
    // schoolListSectionCreate as states.
    if (d.scope == "ADMIN") SectionCard(tr("Přidat školu")) {
        val name = remember { mutableStateOf("") }
        val city = remember { mutableStateOf("") }
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            OutlinedTextField(name.value, { name.value = it }, Modifier.weight(1f), label = { Text(tr("Název školy")) }, singleLine = true)
            OutlinedTextField(city.value, { city.value = it }, Modifier.weight(1f), label = { Text(tr("Město")) }, singleLine = true)
        }
        Button(onClick = { act(tr("Škola přidána.")) { schoolListSectionCreate(api, name, city) } }) { Text(tr("Přidat školu")) }
    }
    var query by remember { mutableStateOf("") }
    OutlinedTextField(query, { query = it }, Modifier.fillMaxWidth(), label = { Text(tr("Hledat školu podle názvu nebo obce")) }, singleLine = true)
    // The query is trimmed and matched case-insensitively against the name or city. For example,
    // "brno" matches a school in Brno, and an empty query shows every school.
    val q = query.trim()
    d.schools.filter { q.isEmpty() || it.name.contains(q, true) || it.city.orEmpty().contains(q, true) }.forEach { s ->
        val people = d.peopleOf(s)
        Column(
            Modifier.fillMaxWidth().border(1.dp, slate200, RoundedCornerShape(12.dp)).clickable { onOpen(s.id) }.padding(16.dp),
        ) {
            // The city is appended only when it is present and non-empty, e.g. "ZŠ Husova · Brno".
            Text(s.name + (s.city?.takeIf { it.isNotEmpty() }?.let { " · $it" } ?: ""), color = slate900, fontWeight = FontWeight.SemiBold)
            Text(
                tr("{1} tříd · {2} kroužků · {3} žáků · {4} rodičů", s.groups.count { it.type == "CLASS" }, s.groups.count { it.type != "CLASS" },
                    people.count { isStudentRole(it.role) }, people.count { "PARENT" in it.getAllRoles() }),
                color = slate500, fontSize = 14.sp,
            )
        }
    }
}

/** The tabs of a school's page. */
private enum class SchoolTab(val label: String) {
    /**
     * Entry order is the tab order, because the tab row uses the ordinal as selectedTabIndex. The
     * labels pass through tr only when drawn.
     */
    Overview("Přehled"),
    Info("Informace"),
    Help("Pomoc a kontakty"),
    Timetables("Rozvrhy"),
    Pages("Stránky"),
    Import("Import"),
    Audit("Záznam změn"),
}

/**
 * Loads the overview again through schoolDetailLoad, keyed on both the school id and its own
 * reload counter, independently of the list screen's data.
 */
@Composable
fun SchoolDetailScreen(api: ApiClient, schoolId: String, onBack: () -> Unit, onEditPage: (String) -> Unit) {
    val scope = rememberCoroutineScope()
    var data by remember { mutableStateOf<AdminOverview?>(null) }
    val message = remember { mutableStateOf<UiMessage?>(null) }
    val reload = remember { mutableStateOf(0) }
    var tab by remember { mutableStateOf(SchoolTab.Overview) }

    LaunchedEffect(schoolId, reload.value) {
        val (result, msg) = runAction(null) { schoolDetailLoad(api, schoolId) }
        result?.let { data = it }
        msg?.let { message.value = it }
    }
    // Actions here report into this screen's banner and reload this screen's data, not
    // AdminScreen's.
    val act: Act = { ok, action -> scope.launch { schoolDetailActRun(ok, action, message, reload) } }

    Column(Modifier.fillMaxSize().padding(16.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
        TextButton(onClick = onBack, contentPadding = PaddingValues(0.dp)) { Text(tr("‹ Všechny školy")) }
        val d = data
        val school = d?.schools?.firstOrNull { it.id == schoolId }
        // A school missing from the loaded overview is treated like data that has not loaded:
        // banner, plus a spinner when there is no message.
        if (d == null || school == null) {
            MessageBanner(message.value)
            if (message.value == null) CircularProgressIndicator()
            return@Column
        }
        Text(school.name, color = slate900, fontSize = 24.sp, fontWeight = FontWeight.Bold)
        ScrollableTabRow(selectedTabIndex = tab.ordinal, edgePadding = 0.dp) {
            // Switching tabs clears the banner so a result from one tab is not shown on another.
            SchoolTab.entries.forEach { t -> Tab(tab == t, { tab = t; message.value = null }, text = { Text(tr(t.label)) }) }
        }
        MessageBanner(message.value)
        // The weighted Box gives the tab content the remaining height. Four tabs receive it
        // directly, and the rest share a vertically scrolling column.
        Box(Modifier.weight(1f)) {
            when (tab) {
                SchoolTab.Import -> ImportScreen(api, false)
                SchoolTab.Timetables -> TimetableEditScreen(api, schoolId)
                SchoolTab.Pages -> CmsManagerScreen(api, tr("Stránky školy"), listOf("SCHOOL", "GROUP"), onEditPage)
                SchoolTab.Audit -> AuditScreen(api, schoolId)
                else -> Column(
                    Modifier.fillMaxSize().verticalScroll(rememberScrollState()),
                    verticalArrangement = Arrangement.spacedBy(16.dp),
                ) {
                    when (tab) {
                        SchoolTab.Overview -> {
                            SchoolAdminsEditor(api, d, school, act)
                            GroupsEditor(api, d, school, act)
                            // Deleting a school is offered only in the "ADMIN" scope.
                            // schoolDetailDelete receives onBack along with the school.
                            if (d.scope == "ADMIN") Button(
                                onClick = { act(tr("Škola smazána.")) { schoolDetailDelete(api, school, onBack) } },
                                colors = ButtonDefaults.buttonColors(containerColor = rose600),
                            ) { Text(tr("Smazat školu")) }
                        }
                        SchoolTab.Info -> SchoolInfoForm(api, school, act)
                        else -> HelpContactsEditor(api, school, d.peopleOf(school))
                    }
                }
            }
        }
    }
}

@Composable
private fun SchoolAdminsEditor(api: ApiClient, d: AdminOverview, school: AdminSchool, act: Act) {
    SectionCard(tr("Učitelé a správci")) {
        // Staff are the school's people holding any role eligible for school admin, current admins
        // included. The picker below leaves those admins out.
        val staff = d.peopleOf(school).filter { u -> u.getAllRoles().any { it in SCHOOL_ADMIN_ELIGIBLE_ROLES } }
        staff.forEach { u ->
            val admin = u.id in school.adminIds
            Row(verticalAlignment = Alignment.CenterVertically) {
                Column(Modifier.weight(1f)) {
                    Text(u.name, fontWeight = FontWeight.Medium)
                    Text(u.roleLabels.ifEmpty { listOf(u.roleLabel) }.joinToString(", ") + if (admin) tr(" · správce školy") else "", color = slate500, fontSize = 12.sp)
                }
                // Removing an admin is offered only in the "ADMIN" scope. Other scopes see the
                // hint below instead.
                if (admin && d.scope == "ADMIN") TextButton(onClick = { act(tr("Správce odebrán.")) { removeSchoolAdmin(api, school, u.id) } }) {
                    Text(tr("Zrušit správcovství"))
                }
            }
        }
        if (d.scope != "ADMIN") Text(tr("Dalšího správce můžeš přidat z učitelů školy; odebrat správce může jen administrátor."), color = slate500, fontSize = 13.sp)
        // The choice is remembered per school. Its null entry is the placeholder, which keeps the
        // add button disabled.
        val pick = remember(school.id) { mutableStateOf<String?>(null) }
        val options = listOf<Pair<String?, String>>(null to tr("– přidat správce –")) + staff.filter { it.id !in school.adminIds }.map { it.id to it.name }
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
            Picker("", options, pick.value, { pick.value = it }, Modifier.weight(1f))
            Button(enabled = pick.value != null, onClick = {
                pick.value?.let { id -> act(tr("Správce školy přidán.")) { schoolAdminsEditorAddAdmin(api, school, id, pick) } }
            }) { Text(tr("Přidat")) }
        }
    }
}

@Composable
private fun GroupsEditor(api: ApiClient, d: AdminOverview, school: AdminSchool, act: Act) {
    SectionCard(tr("Třídy a kroužky")) {
        val people = d.peopleOf(school)
        school.groups.forEach { g -> GroupEditor(api, d, g, people, act) }
        // The new-group form is remembered per school and defaults to type "CLASS". The name and
        // type states go to createNewGroup.
        val name = remember(school.id) { mutableStateOf("") }
        val type = remember(school.id) { mutableStateOf("CLASS") }
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
            OutlinedTextField(name.value, { name.value = it }, Modifier.weight(1f), label = { Text(tr("Nová skupina (např. 3.A)")) }, singleLine = true)
            Picker(tr("Typ"), GROUP_TYPE_LABELS.toList(), type.value, { type.value = it }, Modifier.width(160.dp))
        }
        Button(onClick = { act(tr("Skupina přidána.")) { createNewGroup(api, school.id, name, type) } }) { Text(tr("Přidat skupinu")) }
    }
}

@Composable
private fun GroupEditor(api: ApiClient, d: AdminOverview, g: AdminGroup, people: List<AdminUser>, act: Act) {
    Column(
        Modifier.fillMaxWidth().background(tc(0xFFF8FAFC), RoundedCornerShape(8.dp)).padding(12.dp),
        verticalArrangement = Arrangement.spacedBy(4.dp),
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // An unknown type code is shown as the raw code instead of a label.
            Text(tr("{1} · {2} · {3} členů", g.name, GROUP_TYPE_LABELS[g.type] ?: g.type, g.members.size), Modifier.weight(1f), fontWeight = FontWeight.SemiBold)
            TextButton(onClick = { act(tr("Skupina smazána.")) { deleteGroupAction(api, g) } }) { Text(tr("Smazat"), color = rose600) }
        }
        g.members.forEach { m ->
            Row(verticalAlignment = Alignment.CenterVertically) {
                // A member missing from the loaded users is shown by raw user id.
                Text((d.nameOf(m.userId) ?: m.userId) + if (m.role == "LEADER") " · " + tr("Vedoucí") else "", Modifier.weight(1f), fontSize = 14.sp)
                TextButton(onClick = { act(tr("Člen odebrán.")) { removeMemberAction(api, g, m) } }) { Text(tr("Odebrat")) }
            }
        }
        val userId = remember(g.id) { mutableStateOf<String?>(null) }
        val role = remember(g.id) { mutableStateOf("MEMBER") }
        // Only school people not already in the group are offered. Each is labelled with name and
        // main role label.
        val options = listOf<Pair<String?, String>>(null to tr("– vyber uživatele –")) +
            people.filter { p -> g.members.none { it.userId == p.id } }.map { it.id to "${it.name} (${it.roleLabel})" }
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
            Picker("", options, userId.value, { userId.value = it }, Modifier.weight(1f))
            Picker(tr("Role"), listOf("MEMBER" to tr("Člen"), "LEADER" to tr("Vedoucí")), role.value, { role.value = it }, Modifier.width(150.dp))
            Button(enabled = userId.value != null, onClick = {
                userId.value?.let { id -> act(tr("Člen přidán.")) { addMemberAction(api, g, id, role, userId) } }
            }) { Text(tr("Přidat")) }
        }
    }
}

@Composable
private fun SchoolInfoForm(api: ApiClient, school: AdminSchool, act: Act) {
    SectionCard(tr("Informace o škole")) {
        // The fields are seeded from the school once per school id. A reload after saving keeps
        // what was typed instead of reseeding from the server data.
        val name = remember(school.id) { mutableStateOf(school.name) }
        val city = remember(school.id) { mutableStateOf(school.city.orEmpty()) }
        val address = remember(school.id) { mutableStateOf(school.address.orEmpty()) }
        val phone = remember(school.id) { mutableStateOf(school.phone.orEmpty()) }
        val email = remember(school.id) { mutableStateOf(school.email.orEmpty()) }
        val web = remember(school.id) { mutableStateOf(school.web.orEmpty()) }
        listOf(tr("Název") to name, tr("Obec") to city, tr("Adresa") to address, tr("Telefon") to phone, tr("E-mail") to email, tr("Web") to web)
            .forEach { (label, state) ->
                OutlinedTextField(state.value, { state.value = it }, Modifier.fillMaxWidth(), label = { Text(label) }, singleLine = true)
            }
        Button(onClick = {
            act(tr("Informace o škole jsou uložené.")) { schoolInfoFormUpdate(api, school, name, city, address, phone, email, web) }
        }) { Text(tr("Uložit")) }
    }
}

/**
 * Resets all eight form states to blank. The null editId puts the form back into add mode, which
 * also changes its card title and hides the cancel button.
 */
internal fun clearHelpContactsForm(
    editId: MutableState<String?>, title: MutableState<String>, name: MutableState<String>,
    phone: MutableState<String>, email: MutableState<String>, note: MutableState<String>,
    forChildren: MutableState<Boolean>, userId: MutableState<String?>,
) {
    editId.value = null; title.value = ""; name.value = ""; phone.value = ""
    email.value = ""; note.value = ""; forChildren.value = false; userId.value = null
}

@Composable
private fun HelpContactsEditor(api: ApiClient, school: AdminSchool, people: List<AdminUser>) {
    val scope = rememberCoroutineScope()
    // The contact list is reset when the school id changes. The form states below are not keyed,
    // so they keep their values.
    val list = remember(school.id) { mutableStateOf<List<HelpContact>>(emptyList()) }
    val message = remember { mutableStateOf<UiMessage?>(null) }
    val reload = remember { mutableStateOf(0) }
    val editId = remember { mutableStateOf<String?>(null) }
    val title = remember { mutableStateOf("") }
    val name = remember { mutableStateOf("") }
    val phone = remember { mutableStateOf("") }
    val email = remember { mutableStateOf("") }
    val note = remember { mutableStateOf("") }
    val forChildren = remember { mutableStateOf(false) }
    val userId = remember { mutableStateOf<String?>(null) }
    // Reloads the contacts into the list on a school change or after each save or removal bumps
    // reload.
    LaunchedEffect(school.id, reload.value) { loadHelpContactsInto(api, school.id, list, message) }

    SectionCard(tr("Pomoc a kontakty")) {
        Text(
            tr("Lidé, kteří pomohou: metodik prevence, výchovný poradce, psycholog, třídní učitelé. Žáci je vidí v „Potřebuji pomoc“, rodiče v „Kontakt na školu“."),
            color = slate500, fontSize = 14.sp,
        )
        MessageBanner(message.value)
        if (list.value.isEmpty()) Text(tr("Zatím žádné kontakty."), color = slate500)
        list.value.forEach { c ->
            Column(Modifier.fillMaxWidth().background(tc(0xFFF8FAFC), RoundedCornerShape(8.dp)).padding(12.dp)) {
                Text("${c.title}: ${c.name}", fontWeight = FontWeight.SemiBold)
                // Joins only the fields that are present, e.g. phone and note as "603 … · út
                // 13–15". The line is hidden when all three are null.
                listOfNotNull(c.phone, c.email, c.note).takeIf { it.isNotEmpty() }?.let { Text(it.joinToString(" · "), fontSize = 13.sp) }
                Text(if (c.forChildren) tr("vidí žáci i rodiče") else tr("vidí jen rodiče"), color = slate500, fontSize = 12.sp)
                Row {
                    // Editing copies the contact into the form and sets editId, which switches the
                    // form into update mode. Null fields become empty strings.
                    TextButton(onClick = {
                        editId.value = c.id; title.value = c.title; name.value = c.name; phone.value = c.phone.orEmpty()
                        email.value = c.email.orEmpty(); note.value = c.note.orEmpty(); forChildren.value = c.forChildren; userId.value = c.userId
                    }) { Text(tr("Upravit")) }
                    TextButton(onClick = { scope.launch { removeHelpContactAndRefresh(api, school.id, c, message, reload) } }) { Text(tr("Odebrat")) }
                }
            }
        }
    }
    SectionCard(if (editId.value != null) tr("Upravit kontakt") else tr("Přidat kontakt")) {
        listOf(tr("Funkce (např. Školní metodik prevence)") to title, tr("Jméno") to name, tr("Telefon") to phone, tr("E-mail") to email)
            .forEach { (label, state) ->
                OutlinedTextField(state.value, { state.value = it }, Modifier.fillMaxWidth(), label = { Text(label) }, singleLine = true)
            }
        // Students by main role cannot be linked as the account behind a contact. The null entry
        // means no account.
        val accounts = listOf<Pair<String?, String>>(null to tr("– bez účtu –")) + people.filter { !isStudentRole(it.role) }.map { it.id to it.name }
        Picker(tr("Účet ve škole (nepovinné)"), accounts, userId.value, { userId.value = it }, Modifier.fillMaxWidth())
        OutlinedTextField(note.value, { note.value = it }, Modifier.fillMaxWidth(), label = { Text(tr("Kdy a kde (např. út a čt 13–15, kabinet 12)")) }, singleLine = true)
        Row(Modifier.clickable { forChildren.value = !forChildren.value }, verticalAlignment = Alignment.CenterVertically) {
            Checkbox(forChildren.value, { forChildren.value = it })
            Text(tr("Zobrazit i žákům"))
        }
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // Saving needs a non-blank function and name. saveHelpContact receives editId together
            // with every field.
            Button(enabled = title.value.isNotBlank() && name.value.isNotBlank(), onClick = {
                scope.launch { saveHelpContact(editId, title, name, phone, email, note, forChildren, userId, api, school.id, message, reload) }
            }) { Text(tr("Uložit")) }
            // Cancel is offered only while editing. It clears the form through
            // clearHelpContactsForm.
            if (editId.value != null) TextButton(onClick = { clearHelpContactsForm(editId, title, name, phone, email, note, forChildren, userId) }) {
                Text(tr("Zrušit"))
            }
        }
    }
}

// ── Parents ───────────────────────────────────────────────────────────────────

@Composable
private fun ParentsSection(api: ApiClient, d: AdminOverview, act: Act) {
    // Adults and children are split by main role only.
    val adults = d.users.filter { !isStudentRole(it.role) }.map { it.id to it.name }
    val kids = d.users.filter { isStudentRole(it.role) }.map { it.id to it.name }
    SectionCard(tr("Rodiče a děti")) {
        val parentId = remember { mutableStateOf<String?>(null) }
        val childId = remember { mutableStateOf<String?>(null) }
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
            Picker("", listOf<Pair<String?, String>>(null to tr("– rodič –")) + adults, parentId.value, { parentId.value = it }, Modifier.weight(1f))
            Picker("", listOf<Pair<String?, String>>(null to tr("– dítě –")) + kids, childId.value, { childId.value = it }, Modifier.weight(1f))
            // The button is enabled only when both pickers hold a value, and that is what the !!
            // reads rely on.
            Button(enabled = parentId.value != null && childId.value != null, onClick = {
                val p = parentId.value!!
                val c = childId.value!!
                act(tr("Rodič propojen s dítětem.")) { linkParentAndClear(api, p, c, parentId, childId) }
            }) { Text(tr("Propojit")) }
        }
        Text(tr("Rodič už má účet v jiné škole? Zadej jeho přihlašovací jméno nebo e-mail:"), color = slate500, fontSize = 14.sp)
        val login = remember { mutableStateOf("") }
        val otherChild = remember { mutableStateOf<String?>(null) }
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
            OutlinedTextField(login.value, { login.value = it }, Modifier.weight(1f), label = { Text(tr("Přihlašovací jméno nebo e-mail rodiče")) }, singleLine = true)
            Picker("", listOf<Pair<String?, String>>(null to tr("– dítě –")) + kids, otherChild.value, { otherChild.value = it }, Modifier.weight(1f))
        }
        // The login is trimmed before it is passed on.
        Button(enabled = login.value.isNotBlank() && otherChild.value != null, onClick = {
            val c = otherChild.value!!
            act(tr("Rodič z jiné školy propojen – patří teď i do této školy.")) { linkParentByLoginAndClear(api, login.value.trim(), c, login, otherChild) }
        }) { Text(tr("Propojit rodiče z jiné školy")) }
        // Names of people outside the loaded users fall back to placeholder texts.
        d.parentLinks.forEach { l ->
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(
                    tr("{1} je rodičem {2}", d.nameOf(l.parentId) ?: tr("Rodič mimo tvou školu"), d.nameOf(l.childId) ?: tr("dítě z jiné školy")),
                    Modifier.weight(1f), fontSize = 14.sp,
                )
                TextButton(onClick = { act(tr("Vazba zrušena.")) { unlinkParentLink(api, l) } }) { Text(tr("Zrušit")) }
            }
        }
    }
}

// ── Users and people ──────────────────────────────────────────────────────────

@Composable
private fun UsersSection(api: ApiClient, d: AdminOverview, people: Boolean, act: Act) {
    // The opened user is looked up again in d.users on every recomposition, so a reload shows
    // fresh data. If the user is no longer in the overview, the list appears again.
    var openId by remember { mutableStateOf<String?>(null) }
    var query by remember { mutableStateOf("") }
    var schoolFilter by remember { mutableStateOf<String?>(null) }
    var groupFilter by remember { mutableStateOf<String?>(null) }
    var roleFilter by remember { mutableStateOf<String?>(null) }
    var grouping by remember { mutableStateOf("role") }
    val open = openId?.let { id -> d.users.firstOrNull { it.id == id } }
    if (open != null) {
        UserDetail(api, d, open, act) { openId = null }
        return
    }
    // People hides ADMIN_ONLY_ROLES. The list must not end up empty, because the default role
    // takes its first entry.
    val roles = ROLE_OPTIONS.filter { !people || it.first !in ADMIN_ONLY_ROLES }
    SectionCard(tr("Účty")) {
        val username = remember { mutableStateOf("") }
        val firstName = remember { mutableStateOf("") }
        val lastName = remember { mutableStateOf("") }
        val email = remember { mutableStateOf("") }
        val role = remember { mutableStateOf(roles.first().first) }
        val password = remember { mutableStateOf("") }
        // People preselects the first school, or "" when there is none. Users starts at "", the
        // no-school entry.
        val schoolId = remember { mutableStateOf(if (people) d.schools.firstOrNull()?.id.orEmpty() else "") }
        OutlinedTextField(username.value, { username.value = it }, Modifier.fillMaxWidth(), label = { Text(tr("Přihlašovací jméno")) }, singleLine = true)
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            OutlinedTextField(firstName.value, { firstName.value = it }, Modifier.weight(1f), label = { Text(tr("Jméno")) }, singleLine = true)
            OutlinedTextField(lastName.value, { lastName.value = it }, Modifier.weight(1f), label = { Text(tr("Příjmení")) }, singleLine = true)
        }
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            Picker(tr("Role"), roles, role.value, { role.value = it }, Modifier.weight(1f))
            Picker("", listOf("" to (if (people) tr("– škola –") else tr("– bez školy –"))) + d.schools.map { it.id to it.name },
                schoolId.value, { schoolId.value = it }, Modifier.weight(1f))
        }
        OutlinedTextField(email.value, { email.value = it }, Modifier.fillMaxWidth(), label = { Text(tr("E-mail (nepovinný)")) }, singleLine = true)
        OutlinedTextField(password.value, { password.value = it }, Modifier.fillMaxWidth(), label = { Text(tr("Počáteční heslo (8+ znaků)")) }, singleLine = true)
        // Creating needs a non-blank login, first name and last name and a password of at least 8
        // characters. For example, "abc12345" passes and "abc1234" does not.
        Button(
            enabled = username.value.isNotBlank() && firstName.value.isNotBlank() && lastName.value.isNotBlank() && password.value.length >= 8,
            onClick = {
                val login = username.value.trim()
                act(tr("Účet @{1} vytvořen.", login)) { createUserAction(api, username, firstName, lastName, email, role, password, schoolId) }
            },
        ) { Text(tr("Vytvořit účet")) }
    }

    // Pairs every group with its school, so labels can name both and filters can span schools.
    val groups = d.schools.flatMap { s -> s.groups.map { s to it } }
    OutlinedTextField(query, { query = it }, Modifier.fillMaxWidth(), label = { Text(tr("Hledat jméno, přihlašovací jméno, e-mail")) }, singleLine = true)
    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        Picker("", listOf<Pair<String?, String>>(null to tr("Všechny školy")) + d.schools.map { it.id to it.name },
            schoolFilter, { schoolFilter = it; groupFilter = null }, Modifier.weight(1f))
        Picker("", listOf<Pair<String?, String>>(null to tr("Všechny třídy a kroužky")) +
            groups.filter { (s, _) -> schoolFilter == null || s.id == schoolFilter }.map { (s, g) -> g.id to "${g.name} · ${s.name}" },
            groupFilter, { groupFilter = it }, Modifier.weight(1f))
        Picker("", listOf<Pair<String?, String>>(null to tr("Všechny role")) + ROLE_OPTIONS, roleFilter, { roleFilter = it }, Modifier.weight(1f))
        Picker(tr("Seskupit"), listOf(
            "role" to tr("Seskupit podle role"), "groups" to tr("Seskupit podle tříd a kroužků"),
            "schools" to tr("Seskupit podle škol"), "abc" to tr("Bez seskupení (abecedně)"),
        ), grouping, { grouping = it }, Modifier.weight(1f))
    }
    val q = query.trim()
    // All filters must hold at once. The search matches name, login or email case-insensitively,
    // and the role filter checks every role, not just the main one. The result is sorted by name.
    val shown = d.users.filter { u ->
        (q.isEmpty() || u.name.contains(q, true) || u.username.contains(q, true) || u.email.orEmpty().contains(q, true)) &&
            (schoolFilter == null || schoolFilter in u.schoolIds) &&
            (groupFilter == null || groups.any { (_, g) -> g.id == groupFilter && g.members.any { it.userId == u.id } }) &&
            (roleFilter == null || roleFilter in u.getAllRoles())
    }.sortedBy { it.name }
    if (shown.isEmpty()) Text(tr("Nikdo neodpovídá filtru."), color = slate500)
    // "role" files each user under their main role only. "groups" and "schools" list a user under
    // every group or school they belong to, with a trailing bucket for those in none. Any other
    // value gives one unheaded list.
    val sections: List<Pair<String?, List<AdminUser>>> = when (grouping) {
        "role" -> ROLE_OPTIONS.map { (r, label) -> label to shown.filter { it.role == r } }
        "groups" -> groups.map { (s, g) -> "${g.name} · ${s.name}" to shown.filter { u -> g.members.any { it.userId == u.id } } } +
            ("–" to shown.filter { u -> groups.none { (_, g) -> g.members.any { it.userId == u.id } } })
        "schools" -> d.schools.map { s -> s.name to shown.filter { s.id in it.schoolIds } } +
            (tr("– bez školy –") to shown.filter { it.schoolIds.isEmpty() })
        else -> listOf(null to shown)
    }
    // Sections without users are skipped, and a null header draws no heading.
    sections.filter { it.second.isNotEmpty() }.forEach { (header, list) ->
        header?.let { Text(it, color = slate900, fontWeight = FontWeight.Bold, modifier = Modifier.padding(top = 8.dp)) }
        list.forEach { u ->
            val admin = d.schools.any { u.id in it.adminIds }
            Row(verticalAlignment = Alignment.CenterVertically) {
                Column(Modifier.weight(1f)) {
                    Text(u.name, fontWeight = FontWeight.Medium)
                    Text("@${u.username} · ${u.roleLabels.ifEmpty { listOf(u.roleLabel) }.joinToString(", ")}" + if (admin) tr(" + správce školy") else "",
                        color = slate500, fontSize = 12.sp)
                }
                OutlinedButton(onClick = { openId = u.id }) { Text(tr("Upravit")) }
            }
        }
    }
}

@Composable
private fun UserDetail(api: ApiClient, d: AdminOverview, user: AdminUser, act: Act, onClose: () -> Unit) {
    val username = remember(user.id) { mutableStateOf(user.username) }
    // Falls back to splitting the display name at the last space. "Jana Nová" gives "Jana" and
    // "Nová", while a single word gives the whole word as first name and an empty last name.
    val firstName = remember(user.id) { mutableStateOf(user.firstName ?: user.name.substringBeforeLast(' ')) }
    val lastName = remember(user.id) { mutableStateOf(user.lastName ?: user.name.substringAfterLast(' ', "")) }
    val email = remember(user.id) { mutableStateOf(user.email.orEmpty()) }
    val phone = remember(user.id) { mutableStateOf(user.phone.orEmpty()) }
    val bio = remember(user.id) { mutableStateOf(user.bio.orEmpty()) }
    val role = remember(user.id) { mutableStateOf(user.role) }
    val grade = remember(user.id) { mutableStateOf(user.grade?.toString().orEmpty()) }
    val birthDate = remember(user.id) { mutableStateOf(user.birthDate.orEmpty()) }
    // Extra roles are all roles except the main one. The checkboxes below edit this list.
    val extraRoles = remember(user.id) { mutableStateOf(user.getAllRoles().filter { it != user.role }) }
    // Follows the role chosen in the form, not the stored one, so switching the picker swaps the
    // grade and birth-date fields for the extra-role checkboxes at once.
    val student = isStudentRole(role.value)
    val admin = d.scope == "ADMIN"
    // A school admin hands out no administrator roles the person doesn't already have.
    val allowed = ROLE_OPTIONS.filter { admin || it.first !in ADMIN_ONLY_ROLES || it.first in user.getAllRoles() }

    Row(verticalAlignment = Alignment.CenterVertically) {
        Text(user.name, Modifier.weight(1f), color = slate900, fontSize = 20.sp, fontWeight = FontWeight.Bold)
        OutlinedButton(onClick = onClose) { Text(tr("Zavřít")) }
    }
    SectionCard(tr("Osobní údaje a role")) {
        OutlinedTextField(username.value, { username.value = it }, Modifier.fillMaxWidth(), label = { Text(tr("Přihlašovací jméno")) }, singleLine = true)
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            OutlinedTextField(firstName.value, { firstName.value = it }, Modifier.weight(1f), label = { Text(tr("Jméno")) }, singleLine = true)
            OutlinedTextField(lastName.value, { lastName.value = it }, Modifier.weight(1f), label = { Text(tr("Příjmení")) }, singleLine = true)
        }
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            OutlinedTextField(email.value, { email.value = it }, Modifier.weight(1f), label = { Text(tr("E-mail")) }, singleLine = true)
            OutlinedTextField(phone.value, { phone.value = it }, Modifier.weight(1f), label = { Text(tr("Telefon")) }, singleLine = true)
        }
        OutlinedTextField(bio.value, { bio.value = it }, Modifier.fillMaxWidth(), label = { Text(tr("Popis v profilu")) })
        Picker(tr("Hlavní role"), allowed, role.value, { role.value = it }, Modifier.fillMaxWidth())
        if (student) {
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                OutlinedTextField(grade.value, { grade.value = it }, Modifier.weight(1f), label = { Text(tr("Ročník")) }, singleLine = true)
                OutlinedTextField(birthDate.value, { birthDate.value = it }, Modifier.weight(1f), label = { Text(tr("Datum narození (12.5.2017)")) }, singleLine = true)
            }
        } else {
            Text(tr("Další role – stejný člověk může být třeba učitel i rodič nebo metodik:"), color = slate500, fontSize = 14.sp)
            // Student roles and the currently chosen main role are not offered as extras. The
            // toggle adds or removes the role from extraRoles.
            allowed.filter { !isStudentRole(it.first) && it.first != role.value }.forEach { (r, label) ->
                val toggle = { on: Boolean -> extraRoles.value = if (on) extraRoles.value + r else extraRoles.value - r }
                Row(Modifier.clickable { toggle(r !in extraRoles.value) }, verticalAlignment = Alignment.CenterVertically) {
                    Checkbox(r in extraRoles.value, toggle)
                    Text(label, fontSize = 14.sp)
                }
            }
        }
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            Button(onClick = {
                val login = username.value.trim()
                act(tr("Účet @{1} je upravený.", login)) {
                    // saveUserDetails receives the student flag and every form state, as well as
                    // onClose.
                    saveUserDetails(api, user, onClose, student, username, firstName, lastName, email, phone, bio, role, grade, birthDate, extraRoles)
                }
            }) { Text(tr("Uložit")) }
            if (user.hasPhoto) TextButton(onClick = { act(tr("Fotka je odebraná.")) { removeUserPhoto(api, user) } }) { Text(tr("Odebrat fotku")) }
        }
    }
    // The password card depends on the stored main role, so changing the picker does not show or
    // hide it until saved.
    if (isStudentRole(user.role)) SectionCard(tr("Heslo")) {
        val password = remember(user.id) { mutableStateOf("") }
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
            OutlinedTextField(password.value, { password.value = it }, Modifier.weight(1f), label = { Text(tr("Nové heslo (8+ znaků)")) }, singleLine = true)
            // The password must be at least 8 characters. Its text is captured before the action
            // runs.
            Button(enabled = password.value.length >= 8, onClick = {
                val pw = password.value
                act(tr("Heslo je změněné.")) { changeChildPassword(api, user, pw, password) }
            }) { Text(tr("Nastavit")) }
        }
    }
    SectionCard(tr("Školy")) {
        // Only schools present in the loaded overview are listed.
        val mine = d.schools.filter { it.id in user.schoolIds }
        if (mine.isEmpty()) Text(tr("V žádné škole, kterou spravuješ."), color = slate500)
        mine.forEach { s ->
            val isAdmin = user.id in s.adminIds
            Column {
                Text(s.name + if (isAdmin) tr(" · správce školy") else "", fontWeight = FontWeight.Medium)
                Row {
                    // An existing admin can be demoted only in the "ADMIN" scope. Promotion is
                    // offered when any of the user's roles is eligible.
                    if (isAdmin) {
                        if (admin) TextButton(onClick = { act(tr("Už není správcem školy.")) { removeSchoolAdmin(api, s, user.id) } }) { Text(tr("Zrušit správcovství")) }
                    } else if (user.getAllRoles().any { it in SCHOOL_ADMIN_ELIGIBLE_ROLES }) {
                        TextButton(onClick = { act(tr("{1} spravuje {2}.", user.name, s.name)) { addSchoolAdmin(api, s, user) } }) { Text(tr("Udělat správcem")) }
                    }
                    // removeSchoolMemberAndClose receives onClose together with the school and
                    // user.
                    TextButton(onClick = { act(tr("{1} odebrán(a) ze školy.", user.name)) { removeSchoolMemberAndClose(api, s, user, onClose) } }) {
                        Text(tr("Odebrat ze školy"))
                    }
                }
            }
        }
        // Only schools the user is not in are offered, and the picker is hidden when there are
        // none.
        val others = d.schools.filter { it.id !in user.schoolIds }
        if (others.isNotEmpty()) {
            val addSchool = remember(user.id) { mutableStateOf<String?>(null) }
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
                Picker("", listOf<Pair<String?, String>>(null to tr("– přidat do další školy –")) + others.map { it.id to it.name },
                    addSchool.value, { addSchool.value = it }, Modifier.weight(1f))
                Button(enabled = addSchool.value != null, onClick = {
                    val id = addSchool.value!!
                    act(tr("{1} patří i do další školy.", user.name)) { addSchoolMemberAndClear(api, id, user, addSchool) }
                }) { Text(tr("Přidat")) }
            }
        }
    }
    SectionCard(tr("Třídy a kroužky")) {
        val groups = d.schools.flatMap { s -> s.groups.map { s to it } }
        // Lists the school–group pairs whose members include the user. A leader is a member entry
        // with role "LEADER".
        val memberOf = groups.filter { (_, g) -> g.members.any { it.userId == user.id } }
        if (memberOf.isEmpty()) Text(tr("Žádné."), color = slate500)
        memberOf.forEach { (s, g) ->
            val leader = g.members.any { it.userId == user.id && it.role == "LEADER" }
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text("${g.name} · ${s.name}" + if (leader) " · " + tr("Vedoucí") else "", Modifier.weight(1f), fontSize = 14.sp)
                TextButton(onClick = { act(tr("Odebráno ze skupiny {1}.", g.name)) { removeGroupMember(api, g, user) } }) { Text(tr("Odebrat")) }
            }
        }
        val addGroup = remember(user.id) { mutableStateOf<String?>(null) }
        val lead = remember(user.id) { mutableStateOf(false) }
        // memberOf holds the same pair objects as groups, so subtracting it leaves exactly the
        // groups the user is not in.
        val options = listOf<Pair<String?, String>>(null to tr("– přidat do třídy nebo kroužku –")) +
            (groups - memberOf.toSet()).map { (s, g) -> g.id to "${g.name} · ${s.name}" }
        Picker("", options, addGroup.value, { addGroup.value = it }, Modifier.fillMaxWidth())
        // The leader checkbox is offered only to non-students. addGroupMemberAndClear receives the
        // student flag along with it.
        if (!isStudentRole(user.role)) Row(Modifier.clickable { lead.value = !lead.value }, verticalAlignment = Alignment.CenterVertically) {
            Checkbox(lead.value, { lead.value = it })
            Text(tr("Vede (učitel, vedoucí)"), fontSize = 14.sp)
        }
        Button(enabled = addGroup.value != null, onClick = {
            val id = addGroup.value!!
            act(tr("Přidáno do skupiny.")) { addGroupMemberAndClear(api, id, user, isStudentRole(user.role), lead, addGroup) }
        }) { Text(tr("Přidat do skupiny")) }
    }
    SectionCard(tr("Rodina")) {
        // For a student, parent links are listed and a parent is linked by login. For anyone else,
        // children are listed and picked from the loaded students.
        if (isStudentRole(user.role)) {
            d.parentLinks.filter { it.childId == user.id }.forEach { l ->
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text(tr("Rodič: {1}", d.nameOf(l.parentId) ?: tr("rodič z jiné školy")), Modifier.weight(1f), fontSize = 14.sp)
                    TextButton(onClick = { act(tr("Vazba zrušena.")) { unlinkChildParent(api, user, l.parentId) } }) { Text(tr("Odebrat")) }
                }
            }
            val login = remember(user.id) { mutableStateOf("") }
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
                OutlinedTextField(login.value, { login.value = it }, Modifier.weight(1f), label = { Text(tr("Přihlašovací jméno nebo e-mail rodiče")) }, singleLine = true)
                Button(enabled = login.value.isNotBlank(), onClick = {
                    val l = login.value.trim()
                    act(tr("Rodič propojen.")) { linkParentAndClear(api, l, user, login) }
                }) { Text(tr("Propojit")) }
            }
        } else {
            val links = d.parentLinks.filter { it.parentId == user.id }
            if (links.isEmpty()) Text(tr("Bez propojených dětí. Když dospělého propojíš s dítětem, dostane i roli rodiče."), color = slate500, fontSize = 14.sp)
            links.forEach { l ->
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text(tr("Dítě: {1}", d.nameOf(l.childId) ?: tr("dítě z jiné školy")), Modifier.weight(1f), fontSize = 14.sp)
                    TextButton(onClick = { act(tr("Vazba zrušena.")) { unlinkParentLink(api, l) } }) { Text(tr("Odebrat")) }
                }
            }
            val linkChild = remember(user.id) { mutableStateOf<String?>(null) }
            // Children already linked to this adult are left out of the picker.
            val kids = d.users.filter { k -> isStudentRole(k.role) && links.none { it.childId == k.id } }.map { it.id to it.name }
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
                Picker("", listOf<Pair<String?, String>>(null to tr("– propojit s dítětem –")) + kids, linkChild.value, { linkChild.value = it }, Modifier.weight(1f))
                Button(enabled = linkChild.value != null, onClick = {
                    val id = linkChild.value!!
                    act(tr("Dítě propojeno.")) { linkParentByUsername(api, user, id, linkChild) }
                }) { Text(tr("Propojit")) }
            }
        }
    }
}
