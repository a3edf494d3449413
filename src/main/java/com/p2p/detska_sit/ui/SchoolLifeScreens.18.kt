package com.p2p.detska_sit.ui

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.p2p.detska_sit.api.ApiClient
import com.p2p.detska_sit.api.AuditEntry
import com.p2p.detska_sit.i18n.tr
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

// Audit log of the school: who created accounts, linked parents to children,
// added members to the school or a group, or set a password.
@Composable
fun AuditScreen(api: ApiClient, schoolId: String?) {

    var items by remember { mutableStateOf<List<AuditEntry>?>(null) }

    var message by remember { mutableStateOf<UiMessage?>(null) }

    var query by remember { mutableStateOf("") }

    val scope = rememberCoroutineScope()

    // Each call starts a new job without cancelling earlier ones, so whichever request finishes
    // last sets the list.
    fun load(): Job = scope.launch {
        try {
            items = api.audit(schoolId, query)
        } catch (e: Exception) {
            message = UiMessage.error(e.message ?: "")
        }
    }

    // Reloads only when schoolId changes; typing in the search field does not reload until the
    // button is pressed.
    LaunchedEffect(schoolId) { load() }

    Screen {
        Text(
            tr("Kdo a kdy založil účet, propojil rodiče s dítětem, přidal někoho do školy nebo skupiny nebo nastavil heslo."),

            color = Slate500
        )
        Row(verticalAlignment = Alignment.CenterVertically) {
            OutlinedTextField(
                query, { query = it },

                singleLine = true,

                label = { Text(tr("Hledat")) },

                modifier = Modifier.weight(1f)
            )
            Spacer(Modifier.width(8.dp))
            Button(
                { load() }) { Text(tr("Načíst")) }
        }
        MessageBanner(message)
        // Local copy so the delegated state can be smart-cast after the null check.
        val list = items
        // Null means no load has succeeded yet; a failed load leaves it null, so the spinner stays
        // up next to the error banner.
        if (list == null) {

            CircularProgressIndicator()

            return@Screen
        }
        if (list.isEmpty()) Text(tr("Žádné záznamy."), color = Slate500)
        for (e in list) {
            Card { Text(e.toString()) }
        }
    }
}
