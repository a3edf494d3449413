package com.p2p.detska_sit.ui

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.sp
import com.p2p.detska_sit.api.ApiClient
import com.p2p.detska_sit.api.BlockedTerm
import com.p2p.detska_sit.api.BuiltInTerm
import com.p2p.detska_sit.api.TermsOverview
import com.p2p.detska_sit.i18n.tr
import kotlinx.coroutines.CoroutineScope

// Lists the exceptions; users who may approve get a button that marks a row for deletion.
@Composable
private fun ColumnScope.ExceptionRows(overview: TermsOverview, toDelete: MutableState<BlockedTerm?>) {
    if (overview.exceptions.isEmpty()) {
        Text(
            tr("Zatím žádné výjimky."),
            fontSize = 14.sp,
            color = slate500,
        )
    }
    overview.exceptions.forEach { exception ->
        Row(verticalAlignment = Alignment.CenterVertically) {
            // Weight 1 gives the term text the leftover width, keeping the delete button at the
            // row's end.
            Column(Modifier.weight(1f)) {
                TermRow(exception, tr("Přidal(a): {1}", exception.addedBy))
            }
            if (overview.canApprove) {
                // This only stores the row in toDelete; no request is sent from here.
                TextButton(onClick = { toDelete.value = exception }) {
                    Text(tr("Smazat"))
                }
            }
        }
    }
}

@Composable
private fun RowScope.BuiltInToggleLabel(overview: TermsOverview, showBuiltIn: MutableState<Boolean>) {
    Text(
        if (showBuiltIn.value) {
            tr("Skrýt")
        } else {
            tr("Zobrazit {1} výrazů", overview.builtIn.size)
        },
    )
}

// Switches a built-in term on or off and reports the new state.
private fun toggleBuiltInTerm(
    term: BuiltInTerm,
    api: ApiClient,
    scope: CoroutineScope,
    message: MutableState<UiMessage?>,
    reload: MutableState<Int>,
) {
    // The notice is chosen from the state before the toggle, so a term that is disabled now is
    // reported as switched back on.
    val notice = if (term.disabled) {
        tr("„{1}“ je znovu zapnutý.", term.phrase)
    } else {
        tr("„{1}“ je vypnutý.", term.phrase)
    }
    actWithReply(scope, message, reload, notice) {
        api.toggleBuiltInTerm(term.id)
    }
}
