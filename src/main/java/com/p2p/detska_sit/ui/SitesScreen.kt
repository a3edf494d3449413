/*
 * Shows the allowed-sites list as one card per category, with age-band chips, the sites in it and,
 * for users who may edit, forms to add or remove sites and categories. The list is fetched
 * whenever the `reload` counter changes. Each edit goes through `runSiteAction`, which shows the
 * result message and bumps `reload` when the action returns a result, so the screen refetches
 * instead of patching `data` locally.
 */
package com.p2p.detska_sit.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.FilterChip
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
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.p2p.detska_sit.api.AllowedSites
import com.p2p.detska_sit.api.ApiClient
import com.p2p.detska_sit.i18n.tr
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * Display labels for band codes. A code missing from this map is shown as the bare code.
 */
private val BAND_LABELS = mapOf("A" to "A 6–9", "B" to "B 10–12", "C" to "C 13–14", "D" to "D 15–18")

@Composable
fun SitesScreen(api: ApiClient) {
    val scope = rememberCoroutineScope()
    // Stays null until the first fetch returns a result, which is when the spinner shows. A later
    // failed fetch leaves the previous list in place.
    var data by remember { mutableStateOf<AllowedSites?>(null) }
    var message by remember { mutableStateOf<UiMessage?>(null) }
    // Counter used only as the `LaunchedEffect` key; incrementing it restarts the effect and
    // fetches again.
    var reload by remember { mutableStateOf(0) }
    var newCategory by remember { mutableStateOf("") }

    // Runs on first composition and again on every `reload` change.
    LaunchedEffect(reload) {
        val (r, msg) = runAction(null) { api.allowedSites() }
        if (r != null) data = r
        // Only a non-null message replaces the banner. A reload that yields no message therefore
        // keeps the banner set by the action that triggered it.
        if (msg != null) message = msg
    }

    // Copied into a local `val` so the null check below smart-casts; the delegated `data` property
    // cannot be smart-cast.
    val sites = data
    Column(
        modifier = Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(14.dp), horizontalAlignment = Alignment.Start,
    ) {
        Text(tr("Povolené weby"), color = slate900, fontSize = 24.sp, fontWeight = FontWeight.Bold)
        // The administrator note is appended only once the list has loaded and the user cannot
        // edit.
        Text(
            tr("Na nástěnky tříd a kroužků se smějí dávat jen odkazy na weby z tohoto seznamu; žák jen z kategorií povolených pro jeho věk. Nástěnek „Rodiče a učitelé“ se to netýká.") +
                if (sites != null && !sites.canEdit) tr(" Seznam upravuje administrátor.") else "",
            color = slate500,
        )
        MessageBanner(message)

        if (sites == null) {
            CircularProgressIndicator()
        } else {
            sites.categories.forEach { c ->
                SectionCard("${c.name} (${c.sites.size})") {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Text(tr("Žáci: "), color = slate500, fontSize = 13.sp)
                        // Every known band gets a chip, selected when the category already allows
                        // it. A click sends the toggled set: with bands [A, B], clicking B sends
                        // [A] and clicking C sends [A, B, C]. When the set ends up empty, the
                        // message uses a fallback phrase instead of an empty list.
                        sites.bands.forEach { b ->
                            FilterChip(
                                selected = b in c.bands,
                                onClick = {
                                    val bands = if (b in c.bands) c.bands - b else c.bands + b
                                    val who = bands.joinToString().ifEmpty { tr("nikoho z žáků") }
                                    runSiteAction(scope, { message = it }, { reload++ }, tr("{1}: povoleno pro {2}.", c.name, who)) { api.updateCategoryBands(c.id, bands) }
                                },
                                label = { Text(BAND_LABELS[b] ?: b, fontSize = 12.sp) },
                                modifier = Modifier.padding(end = 4.dp),
                                enabled = sites.canEdit,
                            )
                        }
                    }
                    c.sites.forEach { s ->
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            Column(Modifier.weight(1f)) {
                                Text(s.name, fontWeight = FontWeight.Medium)
                                Text(s.domain + (s.note?.let { " · $it" } ?: ""), color = slate500, fontSize = 12.sp)
                            }
                            // Without edit rights, the site rows are read-only.
                            if (sites.canEdit) {
                                TextButton(onClick = {
                                    runSiteAction(scope, { message = it }, { reload++ }, tr("{1} je odebraný.", s.domain)) { api.deleteSite(s.id) }
                                }) { Text(tr("Odebrat")) }
                            }
                        }
                    }
                    if (sites.canEdit) {
                        // Keyed by category id, so each card keeps its own input text and the text
                        // resets if a different category takes this position.
                        val domain = remember(c.id) { mutableStateOf("") }
                        val name = remember(c.id) { mutableStateOf("") }
                        OutlinedTextField(value = domain.value, onValueChange = { domain.value = it }, label = { Text(tr("Adresa (wikipedia.org)")) }, singleLine = true, modifier = Modifier.fillMaxWidth())
                        OutlinedTextField(value = name.value, onValueChange = { name.value = it }, label = { Text(tr("Název (volitelně)")) }, singleLine = true, modifier = Modifier.fillMaxWidth())
                        Row {
                            // The typed values are captured at click time for the message. Trimmed
                            // copies are sent, and the fields are cleared only after `addSite` has
                            // returned.
                            Button(onClick = {
                                val typedDomain = domain.value
                                val typedName = name.value
                                runSiteAction(scope, { message = it }, { reload++ }, tr("{1} je přidaný.", typedDomain)) {
                                    api.addSite(c.id, typedDomain.trim(), typedName.trim())
                                    domain.value = ""; name.value = ""
                                }
                            }, enabled = domain.value.isNotBlank()) { Text("+ ${tr("Přidat web")}") }
                            Spacer(Modifier.weight(1f))
                            TextButton(onClick = {
                                runSiteAction(scope, { message = it }, { reload++ }, tr("Kategorie je smazaná.")) { api.deleteCategory(c.id) }
                            }) { Text(tr("Smazat kategorii")) }
                        }
                    }
                }
            }
            if (sites.canEdit) {
                SectionCard(tr("Nová kategorie")) {
                    OutlinedTextField(value = newCategory, onValueChange = { newCategory = it }, label = { Text(tr("Název (např. Hudba)")) }, singleLine = true, modifier = Modifier.fillMaxWidth())
                    // Like the site form, the name is trimmed for the request. The field is
                    // cleared only after `addCategory` has returned.
                    Button(onClick = {
                        val typedCategory = newCategory
                        runSiteAction(scope, { message = it }, { reload++ }, tr("Kategorie {1} je přidaná.", typedCategory)) { api.addCategory(typedCategory.trim()); newCategory = "" }
                    }, enabled = newCategory.isNotBlank()) { Text("+ ${tr("Přidat kategorii")}") }
                }
            }
        }
    }
}

// Runs an API action, shows its result message and triggers a reload when it succeeded.
private fun runSiteAction(scope: CoroutineScope, setMsg: (UiMessage?) -> Unit, bump: () -> Unit, ok: String, block: suspend () -> Unit): Job =
    scope.launch {
        val (r, msg) = runAction(ok, block)
        // The message is set even when null, so an earlier banner is cleared.
        setMsg(msg)
        // A null result skips the bump, so no refetch happens.
        if (r != null) bump()
    }
