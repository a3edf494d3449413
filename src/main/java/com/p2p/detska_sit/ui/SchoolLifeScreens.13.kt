package com.p2p.detska_sit.ui

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.p2p.detska_sit.api.ApiClient
import com.p2p.detska_sit.api.CalendarEvent
import com.p2p.detska_sit.i18n.tr
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

@Composable
private fun ColumnScope.CalendarEventCard(e: CalendarEvent, scope: CoroutineScope, api: ApiClient, message: MutableState<String>, reload: MutableState<Int>, now: Boolean) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        // Fixní šířka pro sloupec s časem → všechny tituly začínají ve stejném x.
        Text(e.time, color = slate500, fontSize = 13.sp, modifier = Modifier.width(96.dp))
        Column(Modifier.weight(1f)) {
            // A null period adds no prefix, so period 3 with title "Math" shows "3. Math", and
            // without a period just "Math".
            val title = (e.period?.let { "$it. " } ?: "") + e.title
            Text(
                title,
                fontWeight = FontWeight.SemiBold,
                color = if (e.groupType == "CLUB") tc(0xFF065F46) else tc(0xFF312E81),
            )
            // Null fields are dropped before joining, so no stray " · " separators appear; if all
            // three are null the line is empty.
            val sub = listOfNotNull(e.groupName, e.teacher, e.room).joinToString(" · ")
            Text(sub, color = slate500, fontSize = 13.sp)
        }
        if (now) Text(tr("TEĎ"), color = indigo600, fontSize = 12.sp, fontWeight = FontWeight.Bold)
    }
    if (e.allowActivity) {
        Text(tr("💻 Během hodiny jsou zeď a zprávy povolené"), color = tc(0xFF047857), fontSize = 12.sp)
    }
    if (e.canSetException) {
        // The request runs in the passed scope, not during composition; zero padding keeps the
        // button aligned with the text above.
        TextButton(onClick = { scope.launch { requestException(e, api, message, reload) } }, contentPadding = androidx.compose.foundation.layout.PaddingValues(0.dp)) {
            ExceptionButtonContent(e)
        }
    }
}
