package com.p2p.detska_sit.ui

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import com.p2p.detska_sit.api.Announcement
import com.p2p.detska_sit.api.ApiClient
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

// Draws the content of an announcement card: its title, details, body and an
// optional delete button.
@Composable
private fun ColumnScope.announcementCardContent(
    announcement: Announcement,
    scope: CoroutineScope,
    api: ApiClient,
    messageDelegate: MutableState<String?>,
    reloadDelegate: MutableState<Int>,
) {
    Row {
        // Weight 1f gives this column the leftover width, pushing the delete button to the row's
        // end.
        Column(modifier = Modifier.weight(1f)) {
            Text(
                text = announcement.title,
                color = Slate900,
                fontSize = 17.sp,
                fontWeight = FontWeight.Bold,
            )
            // The author and its separator appear only when author is non-null: "audience · label
            // · author" or "audience · label".
            Text(
                text = "${announcement.audience} · ${announcement.label}${announcement.author?.let { " · $it" } ?: ""}",
                color = Slate500,
                fontSize = 12.sp,
            )
        }
        if (announcement.canDelete) {
            // Kept across recompositions; rebuilt only when scope, api or announcement changes.
            val doDelete =
                remember(scope, api, announcement) {
                    {
                        scope.launch {
                            deleteAnnouncementBlock(
                                api = api,
                                announcement = announcement,
                                messageDelegate = messageDelegate,
                                reloadDelegate = reloadDelegate,
                            )
                        }
                        // Ends with Unit so the lambda returns Unit, not the Job from launch,
                        // matching onClick's () -> Unit type.
                        Unit
                    }
                }
            TextButton(
                onClick = doDelete,
            ) { Text("Изтрий", color = Red500, fontWeight = FontWeight.Bold) }
        }
    }
    Text(
        text = announcement.body,
        color = tc(0xFF1E293B),
    )
}
