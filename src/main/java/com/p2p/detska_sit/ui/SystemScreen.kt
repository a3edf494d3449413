/*
 * Shows the administrator's system figures. One request runs when the screen first composes, and
 * its result and message are kept in remembered state. The layout shows a spinner until either of
 * them arrives. Once figures exist, they appear as a wrapping row of tiles, followed by a card
 * listing each role with its account count.
 */
package com.p2p.detska_sit.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.CircularProgressIndicator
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
import com.p2p.detska_sit.api.SystemInfo
import com.p2p.detska_sit.i18n.tr

/** The whole network's figures for the administrator: counts, files and storage, pending items, accounts by role. */
@OptIn(ExperimentalLayoutApi::class)
@Composable
fun SystemScreen(api: ApiClient) {
    var info by remember { mutableStateOf<SystemInfo?>(null) }
    var message by remember { mutableStateOf<UiMessage?>(null) }
    // The Unit key runs the load once when the screen enters composition and not again on
    // recomposition.
    LaunchedEffect(Unit) {
        // The returned pair is destructured into the figures and a message, and both are stored
        // for the checks below.
        val (result, msg) = runAction(null) { loadSystemInfo(api) }
        info = result
        message = msg
    }
    Column(
        Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp),
    ) {
        Text(tr("Systém"), color = slate900, fontSize = 24.sp, fontWeight = FontWeight.Bold)
        MessageBanner(message)
        // The state is copied to a local val so the null check can smart-cast it, which a
        // delegated property does not allow.
        val systemInfo = info
        if (systemInfo == null) {
            // With no figures and no message the load is still running, so a spinner shows. With a
            // message but no figures, only the banner remains, and the early return skips the
            // tiles and the role card.
            if (message == null) CircularProgressIndicator()
            return@Column
        }
        FlowRow(horizontalArrangement = Arrangement.spacedBy(12.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
            StatTile(tr("Školy"), "${systemInfo.schools}")
            StatTile(tr("Skupiny"), "${systemInfo.groups}")
            StatTile(tr("Vazby rodič–dítě"), "${systemInfo.parentLinks}")
            // The size is appended only when files exist: 3 files gives "3 · " plus the formatted
            // storageBytes, while 0 gives just "0".
            StatTile(tr("Soubory"), "${systemInfo.files}" + if (systemInfo.files > 0) " · ${fileSize(systemInfo.storageBytes)}" else "")
            StatTile(tr("Fotky ke schválení"), "${systemInfo.pendingPhotos}")
            StatTile(tr("Čeká na moderaci"), "${systemInfo.pendingModeration}")
            StatTile(tr("Úložiště souborů"), if (systemInfo.storageOk) tr("✅ v pořádku") else tr("❌ nedostupné"))
        }
        SectionCard(tr("Účty podle role")) {
            systemInfo.usersByRole.forEach { roleCount ->
                Row {
                    Text(roleCount.label, Modifier.weight(1f), color = slate900)
                    Text("${roleCount.count}", fontWeight = FontWeight.SemiBold)
                }
            }
        }
    }
}
