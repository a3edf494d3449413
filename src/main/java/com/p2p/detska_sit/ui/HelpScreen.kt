/*
 * Loads, once when the screen appears, the schools with their helper contacts and the country's
 * help lines. It then shows fixed advice, one card per school that has contacts, the help lines
 * grouped by kind, and a note on reporting. Both loads go through runAction, and a failed load
 * only shrinks what is shown.
 */
package com.p2p.detska_sit.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.p2p.detska_sit.api.ApiClient
import com.p2p.detska_sit.api.HelpLines
import com.p2p.detska_sit.api.HelpSchool
import com.p2p.detska_sit.i18n.tr

// Help for a child: whom to tell, the school's helpers for pupils and the help lines of the country.
@Composable
fun HelpScreen(api: ApiClient) {
    var schools by remember { mutableStateOf<List<HelpSchool>>(emptyList()) }
    var lines by remember { mutableStateOf<HelpLines?>(null) }
    var message by remember { mutableStateOf<UiMessage?>(null) }
    // The Unit key runs the loads once per entry into composition. They run one after the other,
    // and the second still runs when the first failed.
    LaunchedEffect(Unit) {
        val (loadedSchools, schoolsMsg) = runAction(null) { api.helpSchools() }
        val (loadedLines, linesMsg) = runAction(null) { api.helpLines() }
        // A failed schools load becomes an empty list, so no school cards appear.
        schools = loadedSchools.orEmpty()
        // A failed lines load leaves lines null, which hides the whole help-lines card.
        lines = loadedLines
        // Only one banner is shown. When both loads fail, the schools message wins.
        message = schoolsMsg ?: linesMsg
    }
    Column(
        Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(14.dp),
    ) {
        Text(tr("Potřebuješ pomoc?"), color = Slate900, fontSize = 24.sp, fontWeight = FontWeight.Bold)
        Text(tr("Když ti někdo ubližuje, něčeho se bojíš nebo ti není dobře, nejsi na to sám. Je v pořádku si říct o pomoc."), color = Slate900)
        MessageBanner(message)
        SectionCard(tr("Řekni to někomu, komu věříš")) {
            listOf("rodičům nebo jinému dospělému z rodiny,", "paní učitelce nebo panu učiteli,", "školnímu psychologovi nebo výchovnému poradci.")
                .forEach { Text("• " + tr(it), color = Slate900) }
        }
        // A school with an empty contacts list gets no card at all.
        schools.filter { it.contacts.isNotEmpty() }.forEach { s ->
            SectionCard(tr("🧑\u200D🏫 Kdo ti pomůže ve škole")) {
                Text(s.schoolName, color = Slate500, fontSize = 13.sp)
                Text(tr("Tihle lidé ve tvé škole ti rádi pomůžou. Můžeš za nimi přijít, zavolat nebo jim napsat do Zpráv."), color = Slate900, fontSize = 14.sp)
                s.contacts.forEach { HelpContactLines(it) }
            }
        }
        lines?.let { l ->
            SectionCard(tr("Kam zavolat nebo napsat")) {
                // groupBy keeps kinds in order of first appearance and services in their original
                // order within each kind. A kind with no entry in texts shows its raw key as the
                // heading.
                l.services.groupBy { it.kind }.forEach { (kind, services) ->
                    Text(tr(l.texts[kind] ?: kind), color = Slate500, fontSize = 13.sp, fontWeight = FontWeight.SemiBold)
                    services.forEach { h ->
                        // A line named like its group (the emergency number, the police) shows only its number.
                        if (h.name != l.texts[kind]) Text(tr(h.name), color = Slate900, fontWeight = FontWeight.Medium)
                        // Phone and url are joined with " · ". With only one of them, just that
                        // one shows; with neither, the takeIf drops the line.
                        listOfNotNull(h.phone, h.url).takeIf { it.isNotEmpty() }?.let { Text(it.joinToString(" · "), color = Indigo600, fontSize = 13.sp) }
                    }
                }
                Text(tr("Kontakty platí pro:") + " " + l.countryName, color = Slate500, fontSize = 13.sp)
            }
        }
        SectionCard(tr("Když tě někdo obtěžuje tady v aplikaci")) {
            Text(tr("Zprávu nebo příspěvek můžeš nahlásit. Nemusíš odpovídat a nemusíš se za nic stydět – chyba není v tobě."), color = Slate900, fontSize = 14.sp)
        }
    }
}
