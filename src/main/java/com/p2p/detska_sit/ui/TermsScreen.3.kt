package com.p2p.detska_sit.ui

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.p2p.detska_sit.api.BlockedTerm
import com.p2p.detska_sit.api.TermsOverview
import com.p2p.detska_sit.i18n.tr

@Composable
private fun TermList(d: TermsOverview, toDelete: MutableState<BlockedTerm?>) {
    d.mine.forEach { t ->
        Row(verticalAlignment = Alignment.CenterVertically) {
            // Weight 1f lets the text take the spare width, keeping the button at the row's end.
            Column(Modifier.weight(1f)) {
                // Any status other than "PENDING" reads as not approved; the reviewer is appended
                // in parentheses only when reviewedBy is non-null.
                TermRow(
                    t,
                    if (t.status == "PENDING") tr("Čeká na schválení")
                    else tr("Neschváleno") + (t.reviewedBy?.let { " ($it)" } ?: ""),
                )
            }
            // The click only stores the term in toDelete; nothing is removed here.
            TextButton(onClick = { toDelete.value = t }) {
                Text(tr("Odebrat"), color = Rose600)
            }
        }
    }
}

// Admins remove the term directly, everyone else asks for it to be turned off.
@Composable
private fun TermActionButton(d: TermsOverview, t: BlockedTerm, toDelete: MutableState<BlockedTerm?>) {
    TextButton(onClick = { toDelete.value = t }) {
        Text(if (d.isAdmin) tr("Odebrat") else tr("Požádat o vypnutí"), color = Rose600)
    }
}
