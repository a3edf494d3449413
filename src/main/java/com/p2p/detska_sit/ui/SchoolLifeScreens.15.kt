package com.p2p.detska_sit.ui

import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material3.Button
import androidx.compose.material3.FilterChip
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.p2p.detska_sit.api.AnnouncementsData
import com.p2p.detska_sit.api.ApiClient
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

// Section for creating an announcement: a scrollable row of target chips, fields for the
// title and body, and a submit button that is enabled once all three are filled in.
@Composable
private fun ColumnScope.AnnouncementsForm(
    scope: CoroutineScope,
    api: ApiClient,
    data: AnnouncementsData,
    targetState: MutableState<String?>,
    titleState: MutableState<String>,
    bodyState: MutableState<String>,
    messageState: MutableState<String>,
    reloadState: MutableState<Int>,
) {
    Row(
        modifier = Modifier.horizontalScroll(rememberScrollState()),
        horizontalArrangement = Arrangement.spacedBy(6.dp),
    ) {
        // Only the chip whose id matches the stored target shows as selected, and tapping it again
        // keeps it selected.
        data.targets.forEach { t ->
            FilterChip(
                selected = t.id == targetState.value,
                onClick = { targetState.value = t.id },
                label = { Text(t.label) },
            )
        }
    }

    // Input beyond 120 characters, including pasted text, is cut off silently rather than
    // rejected.
    OutlinedTextField(
        value = titleState.value,
        onValueChange = { titleState.value = it.take(120) },
        modifier = Modifier.fillMaxWidth(),
        label = { Text("Title") },
        singleLine = true,
    )

    // The body is capped at 4000 characters the same way.
    OutlinedTextField(
        value = bodyState.value,
        onValueChange = { bodyState.value = it.take(4000) },
        modifier = Modifier.fillMaxWidth(),
        label = { Text("Text") },
        minLines = 3,
    )

    // Blank or whitespace-only text does not count as filled in, and the target stays null until a
    // chip is tapped.
    val canCreate =
        titleState.value.isNotBlank() && bodyState.value.isNotBlank() && targetState.value != null

    Button(
        onClick = {
            scope.launch {
                // Submission runs in the caller's scope, not inside this composition.
                announcementsSubmit(api, targetState, titleState, bodyState, messageState, reloadState)
            }
        },
        enabled = canCreate,
    ) {
        Text("Publish")
    }
}
