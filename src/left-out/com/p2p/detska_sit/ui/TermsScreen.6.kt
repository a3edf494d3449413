/*
 * Renders the body of the built-in terms card as a ColumnScope extension: a hint chosen by
 * ts.isAdmin, a button that shows or hides the list, and, when shown, a wrapping row of one chip
 * per built-in term. Tapping an eligible chip launches a coroutine in the caller's scope that asks
 * the API to flip that term's disabled flag. On success the returned text goes to the message
 * state and the reload counter is bumped; on failure the exception message, or "chyba", is shown
 * instead. The caller owns all three MutableState values, and this code reads and writes them.
 */
package com.p2p.detska_sit.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.p2p.detska_sit.api.ApiClient
import com.p2p.detska_sit.api.TermsOverview
import com.p2p.detska_sit.i18n.tr
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

// Card body for the built-in terms: a hint, a show/hide toggle and the term chips.
@Composable
internal fun ColumnScope.BuiltInTermsSection(
    ts: TermsOverview,
    showBuiltInState: MutableState<Boolean>,
    scope: CoroutineScope,
    api: ApiClient,
    messageState: MutableState<String?>,
    reloadState: MutableState<Int>,
) {
    // Property delegation means plain assignments below write straight through to the caller's
    // MutableState objects.
    var showBuiltIn by showBuiltInState
    var message by messageState
    var reload by reloadState

    Text(
        if (ts.isAdmin) tr("Klepnutím výraz vypneš nebo znovu zapneš.")
        else tr("Klepnutím pošleš administrátorovi žádost o vypnutí výrazu."),
        color = Slate500, fontSize = 12.sp,
    )
    // The labels use ts totals as given; the collapsed label adds the disabled count.
    TextButton(onClick = { showBuiltIn = !showBuiltIn }) {
        Text(
            if (showBuiltIn) "Skrýt systémové výrazy (${ts.builtInTotal})"
            else "Zobrazit systémové výrazy (${ts.builtInTotal}, ${ts.builtInDisabled} vypnuto)",
            color = Accent, fontSize = 12.sp,
        )
    }
    // Chips are only composed while expanded, so a collapsed card builds no per-term actions.
    if (showBuiltIn) {
        FlowRow(
            horizontalArrangement = Arrangement.spacedBy(6.dp),
            verticalArrangement = Arrangement.spacedBy(6.dp),
        ) {
            ts.builtIn.forEach { bt ->
                val bg = if (bt.disabled) tc(0xFFFFFFFF) else tc(0xFFF1F5F9)
                // Disabled chips swap to a separate background and text colour pair.
                val fg = if (bt.disabled) tc(0xFF94A3B8) else tc(0xFF334155)
                // The action sends the inverted flag: a chip with disabled = false requests true.
                val action: () -> Unit = {
                    scope.launch {
                        runCatching { api.setTermDisabled(bt.phrase, !bt.disabled) }
                            .onSuccess { msg ->
                                message = msg; reload++
                            }
                            .onFailure { e -> message = e.message ?: "chyba" }
                    }
                }
                Text(
                    bt.phrase + when {
                        // Disabled is checked first, so a term that is both disabled and requested
                        // shows only " (vypnuto)".
                        bt.disabled -> " (vypnuto)"
                        bt.requested -> tr(" (žádost)")
                        else -> ""
                    },
                    color = fg, fontSize = 13.sp, fontFamily = FontFamily.Monospace,
                    textDecoration = if (bt.disabled) TextDecoration.LineThrough else null,
                    modifier = Modifier
                        .background(bg, RoundedCornerShape(50))
                        // Pending requests are never clickable; disabled terms only for approvers.
                        .then(if (!bt.requested && (!bt.disabled || ts.canApprove))
                            Modifier.clickable(onClick = action) else Modifier)
                        .padding(horizontal = 10.dp, vertical = 4.dp),
                )
            }
        }
    }
}
