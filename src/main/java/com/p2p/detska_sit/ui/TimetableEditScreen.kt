package com.p2p.detska_sit.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.p2p.detska_sit.api.ApiClient
import com.p2p.detska_sit.api.TimetableDetail
import com.p2p.detska_sit.api.TimetableOverview
import com.p2p.detska_sit.i18n.tr

private val DAYS = listOf(tr("Pondělí"), tr("Úterý"), tr("Středa"), tr("Čtvrtek"), tr("Pátek"), tr("Sobota"), tr("Neděle"))

/** Správné české skloňování - "hodina", "hodiny" nebo "hodin" podle čísla. */
private fun lessonsLabel(n: Int): String {
    // Examples: 1 gives "1 hodina", 3 gives "3 hodiny", and 0, 5 or 21 give "hodin".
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
    val scope = rememberCoroutineScope()
    var overview by remember { mutableStateOf<TimetableOverview?>(null) }
    var groupId by remember { mutableStateOf<String?>(null) }
    var detail by remember { mutableStateOf<TimetableDetail?>(null) }
    var message by remember { mutableStateOf<UiMessage?>(null) }
    var reload by remember { mutableStateOf(0) }
    var editMode by remember { mutableStateOf<Boolean?>(null) }

    LaunchedEffect(Unit) {
        val (data, error) = runAction(null) { api.getTimetableOverview() }
        // Se zadaným schoolId zůstanou jen skupiny a školy této školy.
        val displayData = data?.let { loaded ->
            if (schoolId == null) loaded
            else TimetableOverview(
                loaded.groups.filter { g -> g.schoolId == schoolId },
                loaded.schools.filter { s -> s.id == schoolId }
            )
        }
        // On failure an empty overview replaces null, so the spinner stops and the "no groups"
        // text shows instead.
        overview = displayData ?: TimetableOverview()
        // The first group is preselected; with no groups it stays null and the detail effect below
        // does nothing.
        groupId = displayData?.groups?.firstOrNull()?.id
        message = error
    }
    // Keyed on reload as well, so bumping the counter refetches the same group's detail.
    LaunchedEffect(groupId, reload) {
        val current = groupId ?: return@LaunchedEffect
        val (data, error) = runAction(null) { api.getTimetableDetail(current) }
        detail = data
        // A message is overwritten only on error, so a successful load keeps the earlier message
        // visible.
        if (error != null) message = error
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
        MessageBanner(message)

        val current = overview
        // Null only until the first overview load finishes.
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
            // After an import, the reload bump refreshes the selected group's detail.
            TimetableImportCard(api, importGroups) { reload += 1 }

            SectionCard(tr("Rozvrh skupiny")) {
                // State is passed as getter and setter lambdas so the card reads and writes this
                // screen's state rather than a copy.
                groupCard(current, scope, api, groupId = { groupId }, setGroupId = { groupId = it },
                    detail = { detail }, setDetail = { detail = it },
                    editing = { editMode }, setEditing = { editMode = it },
                    message = { message }, setMessage = { message = it },
                    reload = { reload }, setReload = { reload = it })
            }
            // Časy zvonění pro každou školu.
            for (school in current.schools) {
                BellsCard(school) { lines -> schoolBellsSave(api, school, scope, message = { message }, setMessage = { message = it }, reload = { reload }, setReload = { reload = it }, lines) }
            }
        }
    }
}
