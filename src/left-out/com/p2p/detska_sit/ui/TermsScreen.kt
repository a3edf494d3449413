/*
 * Shows the blocked-terms management screen in one composable. It loads a TermsOverview through
 * loadTerms, then renders cards for adding a term or exception, reviewing pending proposals, the
 * user's own suggestions, the searchable approved list grouped by category, the exceptions and the
 * built-in list. Every action runs in the remembered coroutine scope, writes its outcome into
 * message and increments version. The LaunchedEffect keyed on version then reloads the whole
 * overview. Deletion goes through toDelete: list buttons only set it, and the AlertDialog shown
 * while it is non-null sends the request.
 */
package com.p2p.detska_sit.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.FilterChip
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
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
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.p2p.detska_sit.api.ApiClient
import com.p2p.detska_sit.api.BlockedTerm
import com.p2p.detska_sit.api.TermsOverview
import com.p2p.detska_sit.i18n.tr
import kotlinx.coroutines.launch
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

/**
 * Takes the ApiClient used for every request. All screen state is local and remembered, so it
 * survives recomposition but is reset when the composable leaves the composition.
 */
@Composable
fun TermsScreen(api: ApiClient) {
    val scope = rememberCoroutineScope()
    // Null until the first load succeeds; while it is null the screen shows only the message
    // banner and a progress indicator.
    var data by remember { mutableStateOf<TermsOverview?>(null) }
    // Shared banner content for load errors and for every action's outcome; each action overwrites
    // whatever was there.
    var message by remember { mutableStateOf<UiMessage?>(null) }
    var version by remember { mutableStateOf(0) } // bumped after every change to force a reload
    var word by remember { mutableStateOf("") }
    // Selected category id for new blocked terms, starting at vulgar. It keeps its value while the
    // exception toggle is on and is still passed to addTerm then.
    var category by remember { mutableStateOf("vulgar") }
    var isException by remember { mutableStateOf(false) }
    // Free-text filter for the approved list. It is trimmed and lowercased before matching, so
    // whitespace-only input shows everything.
    var query by remember { mutableStateOf("") }
    // Whether the built-in list card is expanded; it only changes locally and is never sent to the
    // server.
    var showBuiltIn by remember { mutableStateOf(false) }
    // The term awaiting delete confirmation (null = the dialog is closed).
    var toDelete by remember { mutableStateOf<BlockedTerm?>(null) }

    // Runs on first composition with version 0 and again each time version changes, and a new
    // version cancels a load still in flight. A failed load leaves the previous data in place and
    // only sets the message.
    LaunchedEffect(version) {
        val (r, e) = runAction(null) { loadTerms(api) }
        if (r != null) data = r
        if (e != null) message = e
    }

    // Asks before a term is removed.
    toDelete?.let { term ->
        AlertDialog(
            onDismissRequest = { toDelete = null },
            confirmButton = {
                TextButton(
                    onClick = {
                        scope.launch {
                            // The result value is ignored here; only the error from runAction is
                            // used.
                            val (_, err) = runAction(null) {
                                // The resolve endpoint is called with an empty JSON object as the
                                // body.
                                api.postJson("/api/parent/blocked-terms/${term.id}/resolve", buildJsonObject {})
                            }
                            if (err != null) message = err
                            // The dialog closes and the list reloads whether or not the request
                            // failed, so the list reflects the server's state either way.
                            toDelete = null; version++
                        }
                    }
                ) { Text(tr("Smazat"), color = MaterialTheme.colorScheme.error) }
            },
            dismissButton = { TextButton(onClick = { toDelete = null }) { Text(tr("Zrušit")) } },
            title = {
                Text(tr(if (term.isException) "Odstranit výjimku?" else "Odstranit slovo ze seznamu?"))
            },
            text = {
                Text(
                    if (term.isException) {
                        tr("Zprávy obsahující „{1}“ se znovu budou filtrovat.", term.term)
                    } else {
                        // Turns a nickname into a parenthesised suffix, so nickname N gives "
                        // (N)". Without a nickname the {2} placeholder receives an empty string.
                        val who = term.submittedByNickname?.let { " ($it)" } ?: ""
                        var s = tr("Slovo „{1}“{2} přestane platit a filtr ho přestane hlídat. Znovu ho bude navrhnout někdo jiný.", term.term, who)
                        // The extra warning is appended whenever the term's submitter id differs
                        // from the account id in the loaded overview, which includes the case of a
                        // null submitter id.
                        if (term.submittedByAccountId != data?.accountId) {
                            s += "\n\n" + tr("⚠️ Tohle slovo navrhli jiní a jejich zprávy/profily přestanou skrývat pro všechny rodiny.")
                        }
                        s
                    }
                )
            }
        )
    }

    Column(
        Modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(14.dp)
    ) {
        Text(tr("Nevhodná slova a fráze"), fontSize = 24.sp, fontWeight = FontWeight.Bold, color = Slate900)
        // The string pieces are joined before tr receives them, so each call looks up one whole
        // sentence.
        Text(
            tr("Filtr hlídá zprávy, přísp" + "ěvky a profily. Pozná i jiné p" + "ády a tvary slova (debil → debile, debilov" + "é), slova bez diakritiky, ") +
                    tr("s opakovan" + "ými písmeny nebo zapsaná čísly (d3b1l). Seznam vidí jen dospělí."), color = Slate500
        )

        // The let block ends in a composable that returns Unit, so the elvis branch at its end
        // runs only while data is still null.
        data?.let { d ->
            // ---- Add ----
            SectionCard(tr("➕ Přidat")) {
                // The two chips are mutually exclusive views of isException; choosing one switches
                // the whole card between adding a blocked term and adding an exception.
                ChipsRow {
                    FilterChip(
                        selected = !isException, onClick = { isException = false },
                        label = { Text(tr("Psát") + ":") })
                    FilterChip(
                        selected = isException, onClick = { isException = true },
                        label = { Text(tr("Nic → Vysílat")) })
                }
                if (isException) Text(tr("👉 Filtr příslušný výraz nebude hlídat ani skrývat (v celé aplikaci)."),
                    color = Slate500, fontSize = 12.sp)
                Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(6.dp),
                    modifier = Modifier.fillMaxWidth()) {
                    Box(Modifier.weight(1f)) {
                        OutlinedTextField(value = word, onValueChange = { word = it }, singleLine = true,
                            label = { Text(tr("Slovo nebo fráze")) }, modifier = Modifier.fillMaxWidth())
                    }
                    // One button adds both kinds; only the colour shows forbid or allow.
                    Button(
                        onClick = {
                            scope.launch {
                                // addTerm returns the message to show, and it is stored before the
                                // check below reads its ok flag.
                                message = addTerm(api, word, category, isException)
                                // Only a successful add clears the input and reloads; on failure
                                // the typed word stays so it can be corrected.
                                if (message?.ok == true) { word = ""; version++ }
                            }
                        },
                        enabled = word.isNotBlank(),
                        modifier = Modifier.size(52.dp),
                        shape = RoundedCornerShape(16.dp),
                        colors = if (isException)
                            ButtonDefaults.buttonColors(containerColor = AccentGreen, contentColor = Color.White)
                        else
                            ButtonDefaults.buttonColors(containerColor = AccentRed, contentColor = Color.White),
                        contentPadding = PaddingValues(0.dp)
                    ) { Text("✨", fontSize = 22.sp) }
                }
                // Category chips appear only for blocked terms. A label falls back to the raw
                // category id when CATEGORY_LABELS has no entry for it.
                if (!isException) ChipsRow {
                    BLOCK_CATEGORIES.forEach { c ->
                        FilterChip(selected = category == c, onClick = { category = c }, label = { Text(CATEGORY_LABELS[c] ?: c) })
                    }
                }
                // This note is shown only to users who may approve, and its wording depends on
                // whether they are also admin.
                if (d.canApprove) Text(
                    if (d.isAdmin) tr("Jako správce/-kyně je slovo platné hned a filtr ho použije okamžitě.")
                    else tr("Jako rodič/ka to neschvaluješ sám/sama – nejdřív to ověří správce/-kyně."), color = Slate500
                )
            }
            // One banner under the add card shows the last message from any action on the screen,
            // not only from adding.
            MessageBanner(message)

            // ---- Pending review (admin) ----
            if (d.canApprove) {
                // The title ends with the pending count, so three proposals give " (3)".
                SectionCard((if (d.isAdmin) tr("⏳ Návrhy a žádosti ke schválení") else tr("⏳ Návrhy rodič" + "ů ke schválení")) + " (${d.pending.size})") {
                    if (d.pending.isEmpty()) Text(tr("Žádné návrhy k posouzení."), color = Slate500)
                    d.pending.forEach { t ->
                        Column(Modifier.fillMaxWidth().padding(vertical = 4.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
                            Row(verticalAlignment = Alignment.CenterVertically) {
                                // The avatar and the 8 dp start padding below are tied to the same
                                // check, so rows without a nickname start flush at the left.
                                if (t.submittedByNickname != null)
                                    Avatar(t.submittedByNickname, url = ApiClient.photoUrl(t.submittedByAvatarUrl), size = 32.dp)
                                Column(Modifier.weight(1f).padding(start = if (t.submittedByNickname != null) 8.dp else 0.dp)) {
                                    Text(t.term, fontWeight = FontWeight.SemiBold)
                                    // listOfNotNull drops a missing category label and a null
                                    // reason; a blank reason is turned into null first. A proposal
                                    // with neither shows only the marker and the submitter, and a
                                    // missing nickname becomes the localised fallback.
                                    Text(listOfNotNull(
                                        CATEGORY_LABELS[t.category],
                                        "\u25bc " + (t.submittedByNickname ?: tr("neznámý")),
                                        if (t.reason.isNotBlank()) "\"${t.reason}\"" else null
                                    ).joinToString(" · "), color = Slate500, fontSize = 12.sp)
                                }
                            }
                            Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                                Button(onClick = {
                                    scope.launch {
                                        // Approve and reject call the same pending endpoint and
                                        // differ only in the approve flag of the JSON body.
                                        val (_, err) = runAction(null) { api.postJson("/api/admin/blocked-terms/pending/${t.id}", buildJsonObject { put("approve", true) }) }
                                        // An error takes precedence over the success text. The
                                        // reload runs in both cases, so the decided proposal drops
                                        // out of the pending list.
                                        message = err ?: UiMessage("✅ *\"${t.term}\"* ve filtru!", ok = true)
                                        version++
                                    }
                                }) { Text(tr("Schválit")) }
                                OutlinedButton(onClick = {
                                    scope.launch {
                                        val (_, err) = runAction(null) { api.postJson("/api/admin/blocked-terms/pending/${t.id}", buildJsonObject { put("approve", false) }) }
                                        message = err ?: UiMessage(tr("Návrh zamítnut."), ok = true)
                                        version++
                                    }
                                }) { Text(tr("Zamítnout")) }
                            }
                        }
                        HorizontalDivider()
                    }
                }
            }

            // ---- My suggestions ----
            if (d.mine.isNotEmpty()) SectionCard(tr("Moje návrhy")) {
                // Each of the user's own suggestions gets only a delete button, which opens the
                // shared confirmation dialog rather than deleting at once.
                d.mine.forEach { t ->
                    Row(
                        Modifier
                            .fillMaxWidth()
                            .padding(vertical = 4.dp),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Column(Modifier.weight(1f)) {
                            Text(t.term, fontWeight = FontWeight.Medium)
                        }
                        TextButton(onClick = { toDelete = t }) {
                            Text(tr("Smazat"), color = AccentRed, fontSize = 12.sp)
                        }
                    }
                    HorizontalDivider()
                }
            }

            // ---- Blocking list ----
            SectionCard(tr("🛡️ Platné výrazy ({1})", d.approved.size)) {
                OutlinedTextField(value = query,
                    onValueChange = { query = it },
                    singleLine = true, label = { Text(tr("Hledat slovo nebo účet")) }, modifier = Modifier.fillMaxWidth())
                // Matching is a case-insensitive substring test on the term or on the submitter's
                // nickname; for example, the query " DEB " becomes "deb" and matches any term
                // containing it.
                val q = query.trim().lowercase()
                val approved = if (q.isNotEmpty()) {
                    d.approved.filter { t ->
                        q in t.term.lowercase() || (t.submittedByNickname != null && q in t.submittedByNickname.lowercase())
                    }
                } else d.approved
                // Groups follow the order of CATEGORIES, and categories with no terms are dropped.
                // An approved term whose category is not in CATEGORIES appears in no group,
                // although it still counts in the card title.
                val groups = CATEGORIES.mapNotNull { c ->
                    val ts = approved.filter { it.category == c }; if (ts.isEmpty()) null else c to ts
                }
                // When no group is left, whether from an empty list or a filter that matched
                // nothing, a single placeholder line is shown.
                if (groups.isEmpty()) Text(tr("Žádné odpovídající výrazy."), color = Slate500)
                groups.forEach { (cat, ts) ->
                    Text("${CATEGORY_LABELS[cat] ?: cat} (${ts.size})", fontWeight = FontWeight.Bold)
                    ts.forEach { t ->
                        Column(Modifier.fillMaxWidth().padding(vertical = 4.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
                            Row(verticalAlignment = Alignment.CenterVertically) {
                                WordThumb(t)
                                Column(Modifier.weight(1f).padding(start = 8.dp)) {
                                    Text(t.term, fontWeight = FontWeight.Medium)
                                    // Terms without a submitter nickname are labelled as coming
                                    // from the basic list.
                                    Text(if (t.submittedByNickname != null) "\u25bc ${t.submittedByNickname}"
                                        else tr("Základní seznam"), color = Slate500, fontSize = 12.sp)
                                }
                                if (t.submittedByNickname != null)
                                    Avatar(t.submittedByNickname, url = ApiClient.photoUrl(t.submittedByAvatarUrl), size = 32.dp)
                            }
                            // Opens the delete confirmation for this term.
                            TextButton(onClick = { toDelete = t }) {
                                Text(tr("🗑 Smazat ze seznamu"), color = AccentRed, fontSize = 12.sp)
                            }
                        }
                        HorizontalDivider()
                    }
                }
            }

            // ---- Exceptions ----
            SectionCard(tr("✅ Výjimky – filtr je nehlídá ({1})", d.exceptions.size)) {
                Text(tr("Výjimka platí pro celý provoz aplikace, ne jen tvůj účet."),
                    color = Slate500,
                    fontSize = 12.sp
                )
                if (d.exceptions.isEmpty()) Text(tr("Žádné výjimky."), color = Slate500)
                d.exceptions.forEach { t ->
                    Row(
                        Modifier
                            .fillMaxWidth()
                            .padding(vertical = 4.dp),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Column(Modifier.weight(1f)) {
                            Text(t.term, fontWeight = FontWeight.Medium)
                            // The submitter line is left out when the exception has no nickname.
                            t.submittedByNickname?.let { Text(it, color = Slate500, fontSize = 12.sp) }
                        }
                        TextButton(onClick = { toDelete = t }) {
                            Text(tr("Smazat"), color = AccentRed, fontSize = 12.sp)
                        }
                    }
                    HorizontalDivider()
                }
            }

            // ---- Built-in seed list ----
            SectionCard(tr("Základní seznam")) {
                // Toggling only expands or collapses the card locally, because the list is already
                // part of the loaded overview.
                TextButton(onClick = { showBuiltIn = !showBuiltIn }) { Text(if (showBuiltIn) tr("Skrýt seznam") else tr("Zobrazit celý seznam")) }
                if (showBuiltIn) {
                    // This removes every built-in term in one call on the first tap, without going
                    // through the toDelete dialog. The message and the reload follow the same
                    // pattern as the other actions.
                    TextButton(onClick = {
                        scope.launch {
                            val (_, err) = runAction(null) { deleteAllBuiltIn(api) }
                            message = err ?: UiMessage(tr("Všechny základní výrazy odstraněny."), ok = true)
                            version++
                        }
                    }) { Text(tr("Vymazat celý základní seznam"), color = AccentRed) }
                    // Each row joins the term and its category label with a dash; filterNotNull
                    // drops the label when the category has no entry.
                    d.builtIn.forEach { t ->
                        Row(Modifier.padding(vertical = 2.dp), verticalAlignment = Alignment.CenterVertically) {
                            Text(
                                listOf(t.term, CATEGORY_LABELS[t.category]).filterNotNull().joinToString("  –  "),
                                modifier = Modifier.weight(1f), fontSize = 12.sp, color = Slate700
                            )
                        }
                    }
                }
            }
        } ?: MessageBanner(message).also { CircularProgressIndicator() }
    }
}
