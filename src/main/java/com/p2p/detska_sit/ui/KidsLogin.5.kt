package com.p2p.detska_sit.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.p2p.detska_sit.api.ApiClient
import kotlinx.coroutines.launch

// Shows a group's class code: loads it on demand, lets the user regenerate it,
// or generate one when the group has none yet.
@Composable
fun ClassCodeRow(api: ApiClient, groupId: String, groupName: String) {
    // Requests launched here are cancelled when this row leaves the composition.
    val scope = rememberCoroutineScope()
    val code = remember { mutableStateOf<String?>(null) }
    val loaded = remember { mutableStateOf(false) }
    val message = remember { mutableStateOf<UiMessage?>(null) }
    Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        Text("$groupName:", fontWeight = FontWeight.Medium)
        val c = code.value
        when {
            // Nothing is fetched until this is tapped. loaded becomes true only on success, so
            // after a failure the button stays and the load can be retried.
            !loaded.value -> TextButton(onClick = {
                scope.launch {
                    // Clears the previous error first, so a stale banner does not linger while a
                    // retry runs.
                    message.value = null
                    // A group with no code gets "—", which is non-null. The row then shows the
                    // display branch with ↻, not GENERATE.
                    runCatching { api.classCode(groupId).classCode ?: "—" }
                        .onSuccess { code.value = it; loaded.value = true }
                        .onFailure { message.value = UiMessage(friendlyError(it), isError = true) }
                }
            }) { Text("NEW") }
            c != null -> {
                Text(c, fontFamily = FontFamily.Monospace, color = Slate900, fontSize = 22.sp,
                    fontWeight = FontWeight.Bold, letterSpacing = 3.sp)
                TextButton(onClick = {
                    scope.launch {
                        message.value = null
                        runCatching { api.newClassCode(groupId).classCode }
                            .onSuccess { code.value = it }
                            .onFailure { message.value = UiMessage(friendlyError(it), isError = true) }
                    }
                }) { Text("↻") }
            }
            else -> Button(onClick = {
                scope.launch {
                    message.value = null
                    runCatching { api.newClassCode(groupId).classCode }
                        .onSuccess { code.value = it }
                        .onFailure { message.value = UiMessage(friendlyError(it), isError = true) }
                }
            }) { Text("GENERATE") }
        }
    }
    MessageBanner(message.value)
}
