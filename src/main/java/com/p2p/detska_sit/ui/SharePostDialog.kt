package com.p2p.detska_sit.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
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
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.p2p.detska_sit.api.ApiClient
import com.p2p.detska_sit.api.MessagePerson
import com.p2p.detska_sit.i18n.tr
import kotlinx.coroutines.launch

/**
 * Sends post [postId] to one of the user's message contacts with an optional note. [onDone] gets
 * the result message, or null when the dialog is closed without sending.
 */
@Composable
fun SharePostDialog(api: ApiClient, postId: String, onDone: (UiMessage?) -> Unit) {
    val scope = rememberCoroutineScope()
    var contacts by remember { mutableStateOf<List<MessagePerson>?>(null) }
    var target by remember { mutableStateOf<MessagePerson?>(null) }
    var picking by remember { mutableStateOf(false) }
    val note = remember { mutableStateOf("") }
    var message by remember { mutableStateOf<UiMessage?>(null) }
    var sending by remember { mutableStateOf(false) }
    LaunchedEffect(Unit) {
        val (r, msg) = runAction(null) { api.messagesOverview().contacts }
        contacts = r.orEmpty()
        message = msg
    }
    AlertDialog(
        onDismissRequest = { onDone(null) },
        title = { Text(tr("Sdílet")) },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
                if (contacts?.isEmpty() == true && message == null) {
                    Text(tr("Zatím tu není nikdo, komu jde psát."), color = slate500)
                } else {
                    Box {
                        OutlinedButton(onClick = { picking = true }, modifier = Modifier.fillMaxWidth()) {
                            Text(target?.name ?: tr("Komu poslat…"))
                        }
                        DropdownMenu(expanded = picking, onDismissRequest = { picking = false }) {
                            contacts.orEmpty().forEach { c ->
                                DropdownMenuItem(
                                    text = { Text(if (c.roleLabel.isBlank()) c.name else "${c.name} · ${c.roleLabel}") },
                                    onClick = { target = c; picking = false },
                                )
                            }
                        }
                    }
                }
                OutlinedTextField(
                    note.value,
                    { note.value = it },
                    modifier = Modifier.fillMaxWidth(),
                    placeholder = { Text(tr("Vzkaz (nepovinné)")) },
                )
                Text(tr("Příjemce uvidí obsah příspěvku jen tehdy, když vidí i jeho nástěnku."), color = slate500, fontSize = 12.sp)
                MessageBanner(message)
            }
        },
        confirmButton = {
            TextButton(
                onClick = {
                    val to = target ?: return@TextButton
                    sending = true
                    scope.launch { submitSharedPost(api, to.id, postId, note, onDone) }
                },
                enabled = target != null && !sending,
            ) { Text(tr("Poslat")) }
        },
        dismissButton = { TextButton(onClick = { onDone(null) }) { Text(tr("Zrušit")) } },
    )
}
