package com.p2p.detska_sit.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import com.p2p.detska_sit.api.ApiClient
import com.p2p.detska_sit.api.TimetableDetail
import com.p2p.detska_sit.api.TimetableEntryRow
import com.p2p.detska_sit.api.TimetableOverview
import com.p2p.detska_sit.i18n.tr
import kotlinx.coroutines.CoroutineScope

/**
 * Index i shows entries whose day is i + 1, so Monday is day 1; entries with a day outside 1..5
 * are never listed.
 */
private val DAYS = listOf("Pondělí", "Úterý", "Středa", "Čtvrtek", "Pátek")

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
    message: MutableState<String?>,
    reload: MutableState<Int>,
) {
    Picker(
        tr("Skupina"),
        overview.groups.map { it.id to "${it.name} (${it.schoolName})" +
            if (it.limited) tr(" – jen moje hodiny") else "" },
        groupId.value, { onGroupPicked(groupId, detail, editing, it) }, Modifier.fillMaxWidth(),
    )
    val d = detail.value
    // Until the detail loads, only the picker and a spinner show, and nothing below runs.
    if (d == null) {
        CircularProgressIndicator()
        return
    }
    // The add form below still shows on an empty timetable.
    if (d.entries.isEmpty()) Text(tr("Rozvrh je zatím prázdný."), color = slate500, fontSize = 14.sp)
    DAYS.forEachIndexed { i, day ->
        val dayEntries = d.entries.filter { it.day == i + 1 }
        if (dayEntries.isNotEmpty()) {
            Text(day, fontSize = 14.sp, fontWeight = FontWeight.SemiBold)
            dayEntries.forEach { e ->
                if (editing.value == e.id) {
                    // Editing holds one entry id, so at most one lesson form is open; the teacher
                    // can be changed only with full access.
                    LessonForm(
                        d, e, tr("Upravit hodinu"), tr("Uložit"),
                        teacherEditable = d.full,
                        onSubmit = { fields, donor -> onSaveLesson(api, e, editing, scope, message, reload, fields, donor) },
                    )
                    // Cancel closes the form without saving anything.
                    TextButton(onClick = { editing.value = null }) { Text(tr("Zrušit")) }
                } else {
                    Row(horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically) {
                        Column(Modifier.weight(1f)) {
                            // Period is optional; period 3 gives "3. hod · ", and no period gives
                            // no prefix.
                            val prefix = e.period?.let { "$it. hod · " } ?: ""
                            Text(
                                "$prefix${e.time}  ${e.subject}",
                                fontSize = 14.sp, fontWeight = FontWeight.Medium,
                            )
                            // A missing teacher or room is left out; if all three parts are
                            // missing, the second line is not shown.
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
                            TextButton(onClick = { onDeleteLesson(e, api, scope, message, reload) }) { Text(tr("Smazat")) }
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
        LessonForm(
            d, null, tr("Přidat do rozvrhu"), tr("Přidat"),
            onSubmit = { fields, donor -> onAddLesson(api, gid, scope, message, reload, fields, donor) },
        )
    } else {
        Text(
            tr("V této skupině učíš – upravit můžeš své hodiny. Celý rozvrh spravuje třídní učitel, vedoucí, metodik nebo správce školy."),
            color = slate500, fontSize = 13.sp,
        )
    }
}

/**
 * Setting the id closes any other lesson that was being edited.
 */
private fun startEditingLesson(e: TimetableEntryRow, editing: MutableState<String?>) {
    editing.value = e.id
}
