package com.p2p.detska_sit.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Button
import androidx.compose.material3.FilterChip
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.p2p.detska_sit.api.ApiClient
import com.p2p.detska_sit.api.TermsOverview
import com.p2p.detska_sit.i18n.tr
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

@Composable
private fun ColumnScope.termsContent(
    scope: CoroutineScope,
    api: ApiClient,
    d: TermsOverview,
    exception: MutableState<Boolean>,
    phrase: MutableState<String>,
    category: MutableState<String>,
    message: MutableState<String?>,
    reload: MutableState<Int>,
) {
    Row(horizontalArrangement = Arrangement.spacedBy(6.dp), verticalAlignment = Alignment.Top) {
        // Both chips read the same flag, so exactly one is ever selected and they act as a two-way
        // switch.
        FilterChip(selected = !exception.value, onClick = { exception.value = false }, label = { Text(tr("Filtr")) })
        FilterChip(
            selected = exception.value,
            onClick = { exception.value = true },
            label = { Text(tr("Výjimka")) },
        )
    }
    OutlinedTextField(
        value = phrase.value,
        onValueChange = { phrase.value = it },
        modifier = Modifier.fillMaxWidth(),
        label = { Text(tr(if (exception.value) "Slovo nebo fráze" else "Výraz")) },
        singleLine = true,
    )
    // Categories are only chosen for filtered terms, not for exceptions.
    if (!exception.value) {
        // The chosen category stays in state while exception mode hides this row, so it is not
        // cleared by switching modes.
        FlowRow(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
            d.categories.forEach { c ->
                FilterChip(
                    selected = category.value == c.id,
                    onClick = { category.value = c.id },
                    label = { Text(c.label) },
                )
            }
        }
    }
    // Sending runs in the caller's coroutine scope so the click handler does not block
    // composition; the button stays disabled for blank or whitespace-only phrases.
    Button(
        onClick = { scope.launch { sendTerms(api, phrase, category, exception, message, reload) } },
        enabled = phrase.value.isNotBlank(),
    ) { Text(tr("Odeslat návrh")) }
    // The hint lists only the labels of categories with blocks set; if none block, the placeholder
    // gets an empty list.
    Text(
        (
            (if (exception.value) tr("Výjimka se hodí, když filtr zachytí nevinné slovo (např. „šprtat se“ kvůli „šprt“). ") else "") +
                (
                    if (exception.value) {
                        // Exceptions take effect at once only for an admin; canApprove alone is
                        // not enough, unlike for filtered terms.
                        if (d.isAdmin) tr("Platí hned. ") else tr("Výjimku schválí administrátor. ")
                    } else if (d.canApprove) {
                        tr("Platí hned. ")
                    } else {
                        tr("Tvůj návrh schválí učitel, správce školy nebo administrátor. ")
                    }
                    ) +
                tr("Před přidáním se kontroluje, jestli už výraz (i v jiném tvaru) v seznamu není. ") +
                tr(
                    "Zprávy s výrazy z kategorií {1} se neodešlou; ",
                    d.categories.filter { it.blocks }.joinToString(", ") { it.label },
                ) +
                tr("u ostatních se zpráva doručí a upozorní se moderátor.")
            ),
        color = Slate500,
        fontSize = 12.sp,
    )
}
