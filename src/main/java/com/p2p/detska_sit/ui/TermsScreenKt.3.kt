package com.p2p.detska_sit.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.p2p.detska_sit.api.ApiClient
import com.p2p.detska_sit.api.BlockedTerm
import com.p2p.detska_sit.api.TermsOverview
import com.p2p.detska_sit.i18n.tr
import kotlinx.coroutines.CoroutineScope

// The composable that lists pending term proposals with approve and reject buttons, plus the
// small click handlers it uses.
fun approveTerm(v: BlockedTerm, api: ApiClient, scope: CoroutineScope, messageState: MutableState<UiMessage?>, load: MutableState<Int>) =
    termsScreenAct(scope, messageState, load, tr("„{1}“ je schválený.", v.phrase)) {
        // The confirmation text is built from v.phrase before this call runs, so it names the term
        // that was clicked.
        api.approveTerm(v.id)
    }

fun rejectTerm(v: BlockedTerm, api: ApiClient, scope: CoroutineScope, messageState: MutableState<UiMessage?>, load: MutableState<Int>) =
    termsScreenAct(scope, messageState, load, tr("„{1}“ byl zamítnut.", v.phrase)) {
        api.rejectTerm(v.id)
    }

@Composable
fun ColumnScope.pendingTermsSection(
    p: TermsOverview,
    scope: CoroutineScope,
    api: ApiClient,
    messageState: MutableState<UiMessage?>,
    load: MutableState<Int>
) {
    // When nothing is pending, the loop below runs zero times, so this text is the only content.
    if (p.pending.isEmpty()) Text(tr("Žádné návrhy nečekají."), color = slate500, fontSize = 14.sp)
    for (v in p.pending) {
        TermRow(v, tr("Navrhl(a): {1}", v.addedBy))
        Row(
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.Top,
        ) {
            Button(
                onClick = { approveTerm(v, api, scope, messageState, load) },
                colors = ButtonDefaults.buttonColors(containerColor = tc(0xFF059669)),
            ) { Text(tr("Schválit")) }
            OutlinedButton(
                onClick = { rejectTerm(v, api, scope, messageState, load) },
            ) { Text(tr("Zamítnout")) }
        }
        // The divider follows every term, the last one included.
        HorizontalDivider(color = slate200)
    }
}

fun requestDelete(v: BlockedTerm, deleteTarget: MutableState<BlockedTerm?>) {
    selectTermToDelete(deleteTarget, v)
}
