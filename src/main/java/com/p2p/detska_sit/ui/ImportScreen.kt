/*
 * Imports a school (or one class or club) from a text file: the user picks or pastes text, asks
 * the API for a dry-run preview, then applies it. The text, the chosen school and the last preview
 * are held in remembered Compose state. Any change to the text or school clears the preview, so
 * saving is only possible right after a clean check of the current input. Once an import is
 * applied, the form is replaced by a summary that shows the generated credentials this one time,
 * with a button that copies them as CSV.
 */
package com.p2p.detska_sit.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.LocalTextStyle
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.p2p.detska_sit.api.AdminSchool
import com.p2p.detska_sit.api.ApiClient
import com.p2p.detska_sit.api.ImportCredential
import com.p2p.detska_sit.api.ImportIssue
import com.p2p.detska_sit.api.ImportResult
import com.p2p.detska_sit.i18n.tr
import com.p2p.detska_sit.platform.rememberTextFilePicker
import kotlinx.coroutines.launch

/**
 * Builds a semicolon-separated table with CRLF line ends: a translated header, then one row per
 * credential, with a null password written as an empty cell. Every cell is quoted, and inner
 * quotes are doubled, so `Jan "Honza"` becomes `"Jan ""Honza"""`. An empty list yields just the
 * header line.
 */
private fun credentialsCsv(list: List<ImportCredential>): String {
    val header = listOf(tr("Jméno"), tr("Role"), tr("Přihlašovací jméno"), tr("Heslo"), tr("Třída / poznámka"))
    val rows = list.map { listOf(it.name, it.role, it.username, it.password ?: "", it.info) }
    return (listOf(header) + rows).joinToString("\r\n") { row ->
        row.joinToString(";") { "\"" + it.replace("\"", "\"\"") + "\"" }
    }
}

@Composable
fun ImportScreen(api: ApiClient, isAdmin: Boolean) {
    val scope = rememberCoroutineScope()
    val clipboard = LocalClipboardManager.current
    val uriHandler = LocalUriHandler.current

    var schools by remember { mutableStateOf<List<AdminSchool>>(emptyList()) }
    var schoolId by remember { mutableStateOf<String?>(null) }
    var text by remember { mutableStateOf("") }
    var fileName by remember { mutableStateOf<String?>(null) }
    // preview is the latest dry-run result for the current text and school. done is the applied
    // result, and while it is set the screen shows the summary instead of the form.
    var preview by remember { mutableStateOf<ImportResult?>(null) }
    var done by remember { mutableStateOf<ImportResult?>(null) }
    var busy by remember { mutableStateOf(false) }
    var message by remember { mutableStateOf<UiMessage?>(null) }

    // Runs once when the screen enters composition. A failed overview call leaves the school list
    // empty instead of throwing. Non-admins get the first school preselected, because their
    // options have no null entry.
    LaunchedEffect(Unit) {
        schools = runCatching { api.adminOverview().schools }.getOrDefault(emptyList())
        if (!isAdmin) schoolId = schools.firstOrNull()?.id
    }

    // Loading a file replaces the text and clears any preview, so an outdated check cannot enable
    // saving.
    val picker = rememberTextFilePicker { content, name ->
        text = content; fileName = name; preview = null
    }

    // apply = false only asks for a preview; apply = true saves the import
    fun run(apply: Boolean) = scope.launch {
        busy = true
        // Text and school are captured before the suspend call. They are compared with the live
        // state afterwards, so a preview computed for input the user has since edited is dropped.
        val sentText = text
        val sentSchool = schoolId
        // Only a non-null result updates preview or done. The returned message is shown in either
        // case.
        val (r, msg) = runAction(null) { api.importToSchool(sentText, sentSchool, apply) }
        busy = false
        message = msg
        if (r != null) {
            // A result with applied set switches to summary mode. If an apply request comes back
            // not applied, it falls through to the preview branch, so its errors are still shown.
            if (apply && r.applied) {
                done = r; preview = null
            } else if (text == sentText && schoolId == sentSchool) {
                preview = r
            }
        }
    }

    Column(
        modifier = Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        Text(
            if (isAdmin) tr("Import školy") else tr("Import ze souboru"),
            fontSize = 24.sp, fontWeight = FontWeight.Bold, color = slate900,
        )
        MessageBanner(message)

        // The state is copied into a local val so it can be smart-cast to non-null; the delegated
        // property cannot be.
        val finished = done
        if (finished != null) {
            ImportSummary(finished)
            if (finished.credentials.isNotEmpty()) {
                Text(
                    tr("Přístupy nových účtů ({1}) se zobrazují jen teď. Zkopíruj si je a předej žákům, rodičům a učitelům.", finished.credentials.size),
                    color = tc(0xFF78350F), fontSize = 14.sp,
                    modifier = Modifier.fillMaxWidth().background(tc(0xFFFFFBEB), RoundedCornerShape(8.dp)).padding(12.dp),
                )
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    Button(onClick = {
                        clipboard.setText(AnnotatedString(credentialsCsv(finished.credentials)))
                        message = UiMessage(tr("Přístupy zkopírovány (CSV) – vlož je do Excelu nebo dokumentu."))
                    }) { Text(tr("Kopírovat přístupy (CSV)")) }
                    // Resetting clears the result and the input. preview is already null after a
                    // successful apply.
                    OutlinedButton(onClick = { done = null; text = ""; fileName = null }) { Text(tr("Nahrát další soubor")) }
                }
                SectionCard(tr("Nové účty")) {
                    finished.credentials.forEach { c ->
                        Column {
                            Text("${c.name} · ${c.role}", fontWeight = FontWeight.Medium)
                            Text("${c.username}   ${c.password ?: ""}", fontFamily = FontFamily.Monospace, fontSize = 13.sp)
                            Text(c.info, color = slate500, fontSize = 12.sp)
                        }
                    }
                }
            } else {
                OutlinedButton(onClick = { done = null; text = ""; fileName = null }) { Text(tr("Nahrát další soubor")) }
            }
            // Stops building the column here, so the upload form stays hidden while a finished
            // import is shown.
            return@Column
        }

        Text(
            tr("Nahraj textový soubor s celou školou, nebo jen s jednou třídou či kroužkem. Před uložením uvidíš náhled změn. Opakované nahrání údaje aktualizuje a hesla stávajících účtů se nemění."),
            color = tc(0xFF475569), fontSize = 14.sp,
        )
        TextButton(
            onClick = { uriHandler.openUri(absoluteUrl("/vzor-import-skoly.txt")) },
            contentPadding = PaddingValues(0.dp),
        ) { Text(tr("📄 Stáhnout vzorový soubor")) }

        // A null id means the school is taken from the file's own school section. Only admins get
        // that option; everyone else must target one of the loaded schools.
        val options = buildList {
            if (isAdmin) add(null to tr("Podle sekce [ŠKOLA] v souboru"))
            schools.forEach { add(it.id to it.name) }
        }
        Picker(tr("Škola"), options, schoolId, {
            schoolId = it; preview = null
        }, Modifier.fillMaxWidth())
        // When rememberTextFilePicker returns null, the file button is hidden and content can only
        // be typed or pasted.
        if (picker != null) {
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                Button(onClick = { picker() }) { Text(tr("Vybrat soubor (.txt)")) }
                fileName?.let { Text(it, color = slate500, modifier = Modifier.padding(top = 12.dp)) }
            }
        }
        // Every keystroke clears the preview, which disables saving until the text is checked
        // again.
        OutlinedTextField(
            text, { text = it; preview = null },
            Modifier.fillMaxWidth(),
            textStyle = LocalTextStyle.current.copy(fontFamily = FontFamily.Monospace, fontSize = 12.sp),
            label = { Text(tr("Obsah souboru")) },
            maxLines = 20,
            minLines = 8,
        )
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            OutlinedButton(onClick = { run(false) }, enabled = !busy && text.isNotBlank()) {
                // The "checking" label appears only while busy with no preview. During an apply
                // the preview is still set, so the label stays "check".
                if (busy && preview == null) Text(tr("Kontroluji…")) else Text(tr("Zkontrolovat"))
            }
            // Saving needs a preview whose ok flag is true. Because that preview always matches
            // the current input, the same text and school are what get applied.
            Button(onClick = { run(true) }, enabled = !busy && preview?.ok == true) { Text(tr("Nahrát do školy")) }
        }
        preview?.let { ImportSummary(it) }
    }
}

/**
 * The title is chosen in order: applied first, then ok, otherwise the error headline. Statistics
 * and changes are listed only for an ok result, while errors and warnings appear in any case.
 */
@Composable
private fun ImportSummary(result: ImportResult) {
    val title = when {
        result.applied -> tr("✅ Import dokončen") + (result.school?.let { " – ${it.name}" } ?: "")
        result.ok -> tr("✅ Náhled – soubor je v pořádku") +
            (result.school?.let { " (${it.name}${if (it.created) tr(", nová škola") else ""})" } ?: "")
        else -> tr("❌ Soubor obsahuje chyby – nic se neuložilo")
    }
    SectionCard(title) {
        if (result.errors.isNotEmpty()) IssueList(tr("Chyby"), result.errors, tc(0xFF9F1239), tc(0xFFFFF1F2))
        if (result.warnings.isNotEmpty()) IssueList(tr("Upozornění"), result.warnings, tc(0xFF92400E), tc(0xFFFFFBEB))
        if (result.ok) {
            val stats = result.stats
            listOf(
                tr("Učitelé") to stats.teachers, tr("Žáci") to stats.students,
                tr("Rodiče") to stats.parents, tr("Třídy a kroužky") to stats.groups,
            ).forEach { (label, counts) ->
                Text(tr("{1}: nových {2}, aktualizace {3}", label, counts.created, counts.updated), fontSize = 14.sp)
            }
            Text(
                tr("Hodin v rozvrhu: {1} · odebraných ze skupin: {2}", stats.lessons, stats.removedMemberships),
                fontSize = 14.sp,
            )
            // Before saving, only the number of new accounts is given; the passwords arrive in the
            // applied result and are shown by the summary branch of ImportScreen.
            if (!result.applied && result.credentials.isNotEmpty()) {
                Text(tr("Vznikne {1} nových účtů – hesla se zobrazí po nahrání.", result.credentials.size), color = slate500, fontSize = 13.sp)
            }
            if (result.changes.isNotEmpty()) {
                Text(tr("Změny ({1})", result.changes.size), fontWeight = FontWeight.SemiBold, fontSize = 14.sp)
                // At most 100 changes are listed. With 250 changes, the first 100 appear followed
                // by an "and more" line.
                result.changes.take(100).forEach { Text("• $it", color = tc(0xFF475569), fontSize = 13.sp) }
                if (result.changes.size > 100) Text(tr("… a další"), color = slate500, fontSize = 13.sp)
            }
        }
    }
}

/**
 * Each issue gets a "line N:" prefix only when its line is positive; zero or less marks an issue
 * that is not tied to a specific line.
 */
@Composable
private fun IssueList(title: String, issues: List<ImportIssue>, color: Color, background: Color) {
    Column(
        Modifier.fillMaxWidth().background(background, RoundedCornerShape(8.dp)).padding(12.dp),
        verticalArrangement = Arrangement.spacedBy(4.dp),
    ) {
        Text("$title (${issues.size})", color = color, fontWeight = FontWeight.SemiBold)
        issues.forEach { i ->
            Text((if (i.line > 0) tr("Řádek {1}: ", i.line) else "") + i.message, color = color, fontSize = 13.sp)
        }
    }
}
