/*
 * Loads the parent's children overview once, when the screen enters composition, and renders one
 * card per child. The children state doubles as the load flag: null shows a spinner, an empty list
 * shows the no-children text, and anything else shows the cards. Each card stacks the avatar and
 * role, one summary line per group, an optional link that calls onApprovals, and the child's
 * controls, which receive the API client and the child's id and name.
 */
package com.p2p.detska_sit.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.p2p.detska_sit.api.ApiClient
import com.p2p.detska_sit.api.ChildOverview
import com.p2p.detska_sit.api.GROUP_TYPE_LABELS
import com.p2p.detska_sit.i18n.tr

// A parent's children: each with its groups, a pending profile photo that leads to the approvals,
// and the child's controls (password, picture password, screen time, activity).
@Composable
fun ChildrenOverviewScreen(api: ApiClient, onApprovals: () -> Unit) {
    // Stays null until the effect below finishes, and the when block treats null as still loading.
    var children by remember { mutableStateOf<List<ChildOverview>?>(null) }
    var message by remember { mutableStateOf<UiMessage?>(null) }

    // Keyed on Unit, so the load runs once per entry into composition and not on every
    // recomposition.
    LaunchedEffect(Unit) {
        val (result, msg) = runAction(null) { loadChildrenOverview(api) }
        // A null result becomes an empty list so the spinner is replaced by the empty-state text,
        // with the returned message shown in the banner.
        children = result ?: emptyList()
        message = msg
    }

    Column(
        Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp),
    ) {
        Text(tr("Moje děti"), color = Slate900, fontSize = 24.sp, fontWeight = FontWeight.Bold)
        MessageBanner(message)
        // Copied to a local because a delegated state property cannot be smart-cast after the null
        // check.
        val list = children
        when {
            list == null -> CircularProgressIndicator()
            list.isEmpty() -> Text(tr("Zatím nemáš propojené žádné dítě. Propojení s dítětem provádí škola."), color = Slate500)
            else -> list.forEach { c ->
                SectionCard(c.name) {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        UserAvatar(c.avatar, c.name, api, 48.dp)
                        Spacer(Modifier.width(12.dp))
                        Column {
                            Text(c.roleLabel, color = Slate500, fontSize = 13.sp)
                            c.bio?.let { Text(it, color = tc(0xFF475569), fontSize = 14.sp) }
                        }
                    }
                    if (c.groups.isEmpty()) Text(tr("Zatím není v žádné skupině."), color = Slate500, fontSize = 14.sp)
                    c.groups.forEach { g ->
                        val parts = listOf(g.name, GROUP_TYPE_LABELS[g.type] ?: g.type, g.schoolName) + g.leaders.map { it.name }
                        Text(parts.filter { it.isNotEmpty() }.joinToString(" · "), color = Slate900, fontSize = 14.sp)
                    }
                    // The pending photo URL only decides whether the link appears; tapping it
                    // leaves this screen through onApprovals.
                    if (c.pendingPhotoUrl != null) {
                        TextButton(onClick = onApprovals, contentPadding = PaddingValues(0.dp)) {
                            Text(tr("Nová profilová fotka čeká na tvé schválení →"), color = Indigo600)
                        }
                    }
                    Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
                        ChildControls(api, c.id, c.name)
                    }
                }
            }
        }
    }
}
