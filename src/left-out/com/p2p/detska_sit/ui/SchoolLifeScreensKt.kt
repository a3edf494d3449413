/*
 * Shows a searchable list of audit entries, optionally limited to one school. The loaded entries,
 * the error message and the search text live in remembered Compose state. The local load function
 * calls api.getAudit on the remembered coroutine scope, then writes either the entries or an error
 * message back into that state, which recomposes the screen. It runs once when the screen first
 * appears and again on each button press.
 */
@file:JvmName("SchoolLifeScreensKt")

package com.p2p.detska_sit.ui

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.p2p.detska_sit.api.ApiClient
import com.p2p.detska_sit.api.AuditEntry
import com.p2p.detska_sit.i18n.tr
import kotlinx.coroutines.launch

// Audit screen: keeps its scope, list, query and message state and starts the initial load.
@Composable
fun AuditScreen(api: ApiClient, schoolId: String? = null) {
    val scope = rememberCoroutineScope()
    // Null means nothing has loaded yet; both null and an empty list show the not-found text.
    var items by remember { mutableStateOf<List<AuditEntry>?>(null) }
    var message by remember { mutableStateOf<UiMessage?>(null) }
    var query by remember { mutableStateOf("") }
    // Loads the audit entries for the current query; a failure is shown as a message.
    fun load() = scope.launch { runCatching { items = api.getAudit(query.trim(), schoolId); message = null }.onFailure { message = UiText("Záznam se nepodařilo načíst.", "Сведения не удалось загрузить.").asError() } }
    // The Unit key runs this only once; typing a query never reloads by itself.
    LaunchedEffect(Unit) { load() }
    Screen(tr("Záznam změn")) {
        UiMessageText(message)
        OutlinedTextField(query, { query = it }, label = { Text(tr("Hledat podle jména")) }, singleLine = true, modifier = Modifier.fillMaxWidth())
        Button({ load() }, Modifier.fillMaxWidth()) { Text(tr("Zobrazit")) }
        val rows = items ?: emptyList()
        // Leaving the lambda here skips only the cards; the message, field and button are already
        // shown.
        if (rows.isEmpty()) { Text(tr("Záznamy se nenašly")); return@Screen }
        rows.forEach { row -> Card(Modifier.fillMaxWidth()) { Column(Modifier.padding(12.dp)) { Text("${row.at} • ${row.user}", style = MaterialTheme.typography.titleSmall); Text("${row.action} • ${row.target}") } } }
    }
}
