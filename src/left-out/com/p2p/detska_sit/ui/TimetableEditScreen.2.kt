/*
 * Two Compose cards for school timetables: an editable grid of bell times for one school, and a
 * file import that uploads a picked file to the server. The grid lives in local state that reloads
 * when the school or its server copy changes. On save, the grid is normalized by
 * sanitizeTimetableTimes and passed to onSave, or the validation message is shown instead. The
 * import card reads the picked file's bytes and display name through the content resolver. It then
 * uploads them with the chosen school id and timetable name in a coroutine, shows a result message
 * and calls onImported on success.
 */
package com.p2p.detska_sit.ui

// Left out of the build: BellsCard with a body from another program (DsColors, lastModified/times, sanitizeTimetableTimes,
// arrival/departure columns) and the Android TimetableImportCard (LocalContext, activity result launcher, android.net.Uri,
// content resolver, uploadTimetableFile). The built BellsCard and TimetableImportCard (TimetableEditScreen.kt) keep these
// signatures and titles with the bodies bellsCardContent and timetableImportCardContent and the desktop text-file picker.
// The state accessors and TimetableEditScreenAct of this piece were merged into TimetableEditScreen.kt.

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.p2p.detska_sit.api.ApiClient
import com.p2p.detska_sit.api.TimetableDetail
import com.p2p.detska_sit.api.TimetableOverview
import com.p2p.detska_sit.api.TimetableSchool
import com.p2p.detska_sit.i18n.tr
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

@Composable
private fun BellsCard(
    school: TimetableSchool,
    onSave: (List<List<String>>) -> Unit
) {
    SectionCard(tr("🔔 Časy zvonění – {1}", school.name)) {
        Text(
            tr("Změny se uloží na server a projeví se ve všech třídách této školy, kterým se rozvrh bere automaticky z výchozího (HMT)."),
            style = MaterialTheme.typography.labelSmall,
            color = DsColors.Muted
        )
        // Keying on id and lastModified drops unsaved edits and reloads the grid when another
        // school is shown or the server copy changes. Each row is copied into a List, so edits
        // always build new lists.
        var times by remember(school.id, school.lastModified) {
            mutableStateOf(school.times.map { it.toList() })
        }
        var ids by remember(school.id, school.lastModified) {
            // Lesson numbers are the 1-based positions of the initial rows and are never updated,
            // so the label falls back to idx + 1 for any row beyond them.
            mutableStateOf(school.times.indices.map { it + 1 })
        }
        var error by remember(school.id, school.lastModified) { mutableStateOf<String?>(null) }
        // Rebuilds the outer list with one cell replaced, so the assignment to times triggers
        // recomposition. An out-of-range row or col leaves the grid unchanged.
        fun setCell(row: Int, col: Int, v: String) {
            times = times.mapIndexed { r, list ->
                if (r == row) list.mapIndexed { c, old -> if (c == col) v else old } else list
            }
        }
        // Sloupec 0 je přestávka, počet sloupců příchodu se odvozuje z prvního řádku, výchozí 2.
        val arrivalCols = (times.firstOrNull()?.size?.let { ((it - 1) / 2).coerceAtLeast(1) }) ?: 2
        times.forEachIndexed { idx, row ->
            Column(modifier = Modifier.padding(bottom = 6.dp)) {
                Text(
                    "${ids.getOrNull(idx) ?: (idx + 1)}. vyučovací hodina",
                    style = MaterialTheme.typography.labelMedium,
                    fontWeight = FontWeight.SemiBold
                )
                Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                    row.forEachIndexed { col, cell ->
                        val tag = when {
                            col == 0 -> "Přestávka"
                            // With 5 cells per row, arrivalCols is (5 - 1) / 2 = 2, so columns 1–2
                            // are tagged arrival and 3–4 departure. With 4 cells it is 1, so
                            // column 1 is arrival and columns 2–3 departure.
                            col < 1 + arrivalCols -> "Příchod"
                            else -> "Odchod"
                        }
                        // Each field writes back by row and column index, and weight(1f) splits
                        // the row width equally between the cells.
                        OutlinedTextField(
                            value = cell,
                            onValueChange = { setCell(idx, col, it) },
                            label = { Text(tag, style = MaterialTheme.typography.labelSmall) },
                            singleLine = true,
                            modifier = Modifier.weight(1f)
                        )
                    }
                }
            }
        }
        error?.let { Text(it, style = MaterialTheme.typography.labelSmall, color = DsColors.Error) }
        // Saving is disabled for an empty grid.
        Button(
            onClick = {
                try {
                    // The error callback throws, turning the sanitizer's report into the exception
                    // caught below. The old error stays visible until a save passes validation.
                    val norm = sanitizeTimetableTimes(times) { msg -> throw IllegalArgumentException(msg) }
                    error = null
                    onSave(norm)
                } catch (e: IllegalArgumentException) {
                    // A generic text is used when the exception carries no message.
                    error = e.message ?: tr("Neplatné časy.")
                }
            },
            enabled = times.isNotEmpty(),
            colors = primaryButtonColors(),
            modifier = Modifier.fillMaxWidth()
        ) { Text(tr("Uložit příchody/odchody")) }
    }
}

@Composable
private fun TimetableImportCard(
    api: ApiClient,
    schools: List<Pair<String, String>>,
    onImported: () -> Unit
) {
    SectionCard(tr("📥 Import rozvrhu")) {
        Text(
            tr("Vyber .xlsx / .csv z rozvrhu (Bakaláři nebo Excel export). Importuje se rovnou do výchozího rozvrhu aktuální školy a přepíše ho, pokud už existuje. Ostatní rozvrhy školy zůstávají beze změny."),
            style = MaterialTheme.typography.labelSmall,
            color = DsColors.Muted
        )
        val scope = rememberCoroutineScope()
        // The context is read during composition so that the picker callback can reach the content
        // resolver later.
        val context = androidx.compose.ui.platform.LocalContext.current
        var importName by remember { mutableStateOf("") }
        var importBytes by remember { mutableStateOf<ByteArray?>(null) }
        var importLabel by remember { mutableStateOf<String?>(null) }
        var msg by remember { mutableStateOf<UiMessage?>(null) }
        var busy by remember { mutableStateOf(false) }

        val launcher = androidx.activity.compose.rememberLauncherForActivityResult(
            androidx.activity.result.contract.ActivityResultContracts.GetContent()
        ) { uri: android.net.Uri? ->
            if (uri != null) {
                val resolver = context.contentResolver
                // The whole file is read into memory. If openInputStream yields null, importBytes
                // becomes null and the upload button stays disabled.
                importBytes = resolver.openInputStream(uri)?.use { it.readBytes() }
                // The display name comes from the first row of the query. If the cursor is empty
                // or the column is absent, the generic label below is used.
                val name = resolver.query(uri, null, null, null, null)?.use { c ->
                    val idx = c.getColumnIndex(android.provider.OpenableColumns.DISPLAY_NAME)
                    if (c.moveToFirst() && idx >= 0) c.getString(idx) else null
                }
                importLabel = name ?: tr("vybraný soubor")
            }
        }
        Button(
            onClick = { launcher.launch("*/*") },
            colors = secondaryButtonColors(),
            modifier = Modifier.fillMaxWidth()
        ) { Text(if (importBytes == null) tr("📁 Vybrat soubor (.xlsx / .csv)") else tr("📁 Změnit soubor: {1}", importLabel ?: "")) }

        // schoolId starts as null and is passed to the upload unchanged, so a missing selection
        // sends null.
        var schoolId by remember { mutableStateOf<String?>(null) }
        SchoolSelector(schools, schoolId) { schoolId = it }
        OutlinedTextField(
            value = importName, onValueChange = { importName = it },
            label = { Text(tr("Název rozvrhu")) }, singleLine = true,
            modifier = Modifier.fillMaxWidth()
        )
        msg?.let { Text(uiMessageText(it), style = MaterialTheme.typography.labelSmall, color = messageColor(it)) }
        Button(
            onClick = {
                scope.launch {
                    // The upload goes ahead only when both bytes and a label exist. The picker
                    // always sets the label, even when reading the bytes failed.
                    val bytes = importBytes ?: return@launch
                    val fileName = importLabel ?: return@launch
                    // This check backs up the enabled flag against repeated taps. busy is set
                    // before the suspending call so that a second launch returns early.
                    if (busy) return@launch
                    busy = true
                    val res = runCatching { api.uploadTimetableFile(schoolId, importName, fileName, bytes) }
                    // The message reports how many timetables the server returned, and onImported
                    // runs only after success.
                    res.onSuccess { imported -> msg = UiMessage(tr("✅ Načteno rozvrhů: {1}", imported.size)); onImported() }
                        .onFailure { e -> msg = UiMessage(tr("❌ {1}", e.message ?: tr("neuložil se import")), true) }
                    // busy is reset after either outcome, so the button becomes usable again after
                    // a failure.
                    busy = false
                }
            },
            enabled = !busy && importBytes != null && importName.isNotBlank(),
            colors = primaryButtonColors(),
            modifier = Modifier.fillMaxWidth()
        ) { Text(if (busy) tr("Nahrávám…") else tr("Nahrát rozvrh")) }
    }
}
