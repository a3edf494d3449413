/*
 * Lists moderation entries of the chosen status and lets a moderator act on each one.
 * ModerationScreen owns all state: the status filter, draft notes keyed by entry id, the loaded
 * list, a banner message and a reload counter. A LaunchedEffect keyed on the filter and the
 * counter loads the list through runAction and moderationLoad. ModerationCard draws each entry.
 * Its buttons launch moderationAct in the screen's scope with an action code, the shared notes,
 * the message and the reload counter. The card chooses its badge, outcome line and buttons from
 * the entry's type and status strings.
 */
package com.p2p.detska_sit.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.FilterChip
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.p2p.detska_sit.api.ApiClient
import com.p2p.detska_sit.api.ModerationEntry
import com.p2p.detska_sit.i18n.tr
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

// Moderation queue: the entries of one status (waiting, escalated, resolved); an open entry can be
// closed with a note, which takes it out of the waiting list.
@Composable
fun ModerationScreen(api: ApiClient) {
    // One scope for the whole screen, handed to every card, so actions run here and are cancelled
    // when the screen leaves composition.
    val scope = rememberCoroutineScope()
    // Status code for the server; "PENDING" is the default, and the chips below switch it.
    val filter = remember { mutableStateOf("PENDING") }
    // Draft notes keyed by entry id, so a note typed into one card survives recomposition and list
    // reloads and is visible to moderationAct.
    val notes = remember { mutableStateMapOf<String, String>() }
    // Null means nothing has loaded yet and shows a spinner; an empty list is a separate case with
    // its own text.
    val items = remember { mutableStateOf<List<ModerationEntry>?>(null) }
    val message = remember { mutableStateOf<UiMessage?>(null) }
    // Counter used only as an effect key: a new value reruns the load with the same filter.
    val reload = remember { mutableStateOf(0) }

    // A change to either key cancels a load still running and starts a new one.
    LaunchedEffect(filter.value, reload.value) {
        // runAction returns the result and a message as a pair; moderationLoad gets the filter
        // state itself, not its value.
        val (r, msg) = runAction(null) { moderationLoad(api, filter) }
        // A failed load keeps the last list and shows the error.
        if (r != null) items.value = r
        // A null message leaves the previous banner as it was.
        if (msg != null) message.value = msg
    }

    Column(
        Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(14.dp),
    ) {
        Text(tr("Fronta moderace"), color = Slate900, fontSize = 24.sp, fontWeight = FontWeight.Bold)
        Text(tr("Obsah zachycený filtrem, sporné obrázky z automatické kontroly a zprávy nahlášené žáky z tvých skupin."), color = Slate500)
        Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
            // Each pair is a status code and its label; a chip counts as selected when its code
            // equals filter.value.
            listOf("PENDING" to tr("Čeká"), "ESCALATED" to tr("Eskalováno"), "RESOLVED" to tr("Vyřešeno")).forEach { (f, label) ->
                FilterChip(selected = filter.value == f, onClick = { filter.value = f }, label = { Text(label) })
            }
        }
        MessageBanner(message.value)
        // Local copy so the null and empty checks below can smart-cast the state's value.
        val list = items.value
        when {
            list == null -> CircularProgressIndicator()
            // The wording depends on the filter: an empty PENDING list gets the reassuring line,
            // other statuses a plain one.
            list.isEmpty() -> Text(
                if (filter.value == "PENDING") tr("🛡️ Ve tvých skupinách je aktuálně vše v pořádku.") else tr("Žádné položky."),
                color = Slate500,
            )
            else -> list.forEach { entry -> ModerationCard(entry, api, scope, notes, message, reload) }
        }
    }
}

/**
 * One entry's card; act() is its only way to change the entry.
 */
@Composable
private fun ModerationCard(
    entry: ModerationEntry,
    api: ApiClient,
    scope: CoroutineScope,
    notes: SnapshotStateMap<String, String>,
    message: MutableState<UiMessage?>,
    reload: MutableState<Int>,
) {
    // ok is the success text for the banner and action the code sent for this entry, e.g.
    // "ESCALATE".
    fun act(ok: String, action: String) {
        scope.launch { moderationAct(ok, api, entry, action, notes, message, reload) }
    }
    Column(
        Modifier.fillMaxWidth()
            .background(tc(0xFFFFFFFF), RoundedCornerShape(12.dp))
            .border(1.dp, Slate200, RoundedCornerShape(12.dp))
            .padding(14.dp),
        verticalArrangement = Arrangement.spacedBy(6.dp),
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // Any type other than "IMAGE" or "FILTER" is shown as a report.
            val badge = when (entry.type) {
                "IMAGE" -> tr("👁️ KONTROLA OBRÁZKU")
                "FILTER" -> tr("🛡️ ZACHYTIL FILTR")
                else -> tr("⚠️ NAHLÁŠENO")
            }
            Text(badge, color = Rose600, fontSize = 12.sp, fontWeight = FontWeight.Bold)
            // {1} and {2} in the translated pattern are filled by the entry's label and severity.
            Text(tr("  {1} · závažnost {2}", entry.label, entry.severity), color = Slate500, fontSize = 12.sp)
        }
        // Empty parts are dropped before joining, e.g. an empty roleLabel shows the name alone
        // with no trailing " · ".
        Text(listOf(entry.author.name, entry.author.roleLabel).filter { it.isNotEmpty() }.joinToString(" · "), color = Slate900, fontWeight = FontWeight.SemiBold)
        entry.recipient?.let { Text(tr("Komu: {1}", it), color = Slate500, fontSize = 13.sp) }
        // Removed content stays visible but in the muted colour.
        if (entry.content.isNotEmpty()) Text(entry.content, color = if (entry.messageRemoved) Slate500 else Slate900)
        if (entry.type == "IMAGE") {
            val url = entry.imageUrl
            // Remembered per entry.id, so a reload that keeps the same entry keeps it revealed,
            // and a different entry starts hidden.
            val shown = remember(entry.id) { mutableStateOf(false) }
            when {
                // A null URL means the image no longer exists, so there is nothing to reveal.
                url == null -> Text(tr("Obrázek už byl smazán."), color = Slate500, fontSize = 13.sp)
                // The image stays hidden until the moderator asks to see it.
                !shown.value -> TextButton(onClick = { shown.value = true }) { Text(tr("👁️ Klikni pro zobrazení obrázku")) }
                else -> PrivatePhoto(url, api, 160.dp, tr("Zadržený obrázek")) { CircularProgressIndicator() }
            }
        }
        if (entry.status == "RESOLVED") {
            // Image entries: a null URL reads as deleted, otherwise approved; other entries:
            // messageRemoved reads as removed, otherwise as a false alarm.
            val outcome = when {
                entry.type == "IMAGE" -> if (entry.imageUrl == null) tr("Obrázek smazán") else tr("Obrázek schválen")
                entry.messageRemoved -> tr("Obsah odstraněn")
                else -> tr("Falešný poplach")
            }
            // listOfNotNull drops a null resolvedBy, leaving only the outcome.
            Text(listOfNotNull(outcome, entry.resolvedBy).joinToString(" · "), color = tc(0xFF047857), fontSize = 13.sp, fontWeight = FontWeight.Medium)
        }
        entry.note?.let { Text(tr("Poznámka: {1}", it), color = Slate500, fontSize = 13.sp) }
        // Notes and buttons appear for every status except RESOLVED, so escalated entries can
        // still be closed.
        if (entry.status != "RESOLVED") {
            OutlinedTextField(
                value = notes[entry.id].orEmpty(),
                onValueChange = { notes[entry.id] = it },
                label = { Text(tr("Poznámka (nepovinná)")) },
                modifier = Modifier.fillMaxWidth(),
            )
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // Image entries get approve and delete; every other type gets false alarm and
                // remove.
                if (entry.type == "IMAGE") {
                    Button(onClick = { act(tr("Obrázek je schválený a zobrazí se."), "APPROVE_IMAGE") }) { Text(tr("Schválit obrázek")) }
                    OutlinedButton(onClick = { act(tr("Obrázek byl smazán."), "DELETE_IMAGE") }) { Text(tr("Smazat obrázek")) }
                } else {
                    OutlinedButton(onClick = { act(tr("Označeno jako falešný poplach."), "FALSE_ALARM") }) { Text(tr("Falešný poplach")) }
                    Button(onClick = { act(tr("Vyřešeno."), "REMOVE") }) { Text(tr("Odstranit zprávu")) }
                }
                // Escalating is offered only from PENDING, so an escalated entry cannot be
                // escalated again.
                if (entry.status == "PENDING") {
                    TextButton(onClick = { act(tr("Předáno vedení školy."), "ESCALATE") }) { Text(tr("Eskalovat")) }
                }
            }
        }
    }
}
