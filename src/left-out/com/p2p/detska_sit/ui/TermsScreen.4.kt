/*
 * Renders the approved-terms part of a terms screen inside a column. The search field writes into
 * the caller's query state, and that query filters the overview's approved list. Each term row
 * shows who added it, then either a pending-request notice or a button that puts the term into the
 * caller's toDelete state.
 */
package com.p2p.detska_sit.ui

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.sp
import com.p2p.detska_sit.api.BlockedTerm
import com.p2p.detska_sit.api.TermsOverview
import com.p2p.detska_sit.i18n.tr

// Body of the approved-terms section: the search field, the filtered list of terms with their
// authorship details, and the delete action.
@Composable private fun ColumnScope.ApprovedTermsSection(d: TermsOverview, query: MutableState<String>, toDelete: MutableState<BlockedTerm?>) {
    OutlinedTextField(
        value = query.value,
        onValueChange = { query.value = it },
        modifier = Modifier.fillMaxWidth(),
        singleLine = true,
        label = { Text(tr("Hledat v seznamu…")) },
    )
    // The query is trimmed and lowercased once, so "  Kočka " becomes "kočka" and matches the
    // phrase "Divoká kočka", whose text is lowercased in the filter.
    val q = query.value.trim().lowercase()
    val showList = d.approved.filter { q.isEmpty() || it.phrase.lowercase().contains(q) }
    if (showList.isEmpty()) {
        // An empty result with a non-blank query means nothing matched; with a blank query it
        // means no approved terms exist.
        Text(text = if  (q.isNotEmpty()) tr("Nic nenalezeno.") else tr("Zatím žádné přidané výrazy – platí základní seznam."), color = Slate500, fontSize = 14.sp)
    }
    showList.forEach { t ->
        Row(verticalAlignment = Alignment.CenterVertically) {
            Column(modifier = Modifier.weight(1f)) {
                // Zobraz kdo výraz přidal i kdo ho schválil (když je to někdo jiný).
                val by = tr("Přidal(a): {1}", t.addedBy) +
                        (t.reviewedBy?.takeIf { it != t.addedBy }
                            ?.let { tr(" · schválil(a): {1}", it) } ?: "")
                // The reviewer is appended only when present and different from the adder.
                TermRow(t, by)
            }
            // Pending terms get no button, so another request cannot start from this row.
            if (t.requested) {
                // Čeká na vyřízení žádosti u administrátora – bez tlačítka pro odebrání.
                Text(tr("žádost u administrátora"), color = tc(0xFFB45309), fontSize = 12.sp)
            } else {
                // Clicking only records the term in toDelete; nothing is deleted here.
                TextButton(onClick = { toDelete.value = t }) {
                    // Admins see a remove label in the warning colour, while everyone else sees a
                    // request label.
                    Text(if  (d.isAdmin) tr("Odebrat") else tr("Požádat o odebrání"), color = if  (d.isAdmin) Warn else Slate500)
                }
            }
        }
    }
}
