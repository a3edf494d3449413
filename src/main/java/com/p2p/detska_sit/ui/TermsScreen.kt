/*
 * Builds the blocked-terms screen from small composables and handlers that all share the
 * MutableState holders created in TermsScreen: data, message, the reload counter, the form fields
 * and toDelete. The top-level function loads a TermsOverview, then hands those holders to section
 * composables for adding, pending review, own suggestions, approved terms, exceptions and the
 * built-in list. Handlers launch requests through act or actWithReply, which set the banner
 * message and bump the counter, and the LaunchedEffect keyed on the counter reloads the overview.
 * Deletion is two-step: buttons only put a term into toDelete, and the dialog's confirm button
 * sends the request.
 */
package com.p2p.detska_sit.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.FilterChip
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.p2p.detska_sit.api.ApiClient
import com.p2p.detska_sit.api.BlockedTerm
import com.p2p.detska_sit.api.BuiltInTerm
import com.p2p.detska_sit.api.TermCategory
import com.p2p.detska_sit.api.TermsOverview
import com.p2p.detska_sit.i18n.tr
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlin.text.take

/**
 * State is held as MutableState objects rather than delegated vars, so the same holders can be
 * passed to the helpers below, which read and write them directly.
 */
@Composable
fun TermsScreen(api: ApiClient) {
    val scope = rememberCoroutineScope()
    val data = remember { mutableStateOf<TermsOverview?>(null) }
    val message = remember { mutableStateOf<UiMessage?>(null) }
    val version = remember { mutableStateOf(0) } // bumped after every change to force a reload
    val phrase = remember { mutableStateOf("") }
    // Stores a category id. It starts at vulgar and is replaced by TermCategory.id when a chip is
    // picked.
    val category = remember { mutableStateOf("vulgar") }
    val isException = remember { mutableStateOf(false) }
    val query = remember { mutableStateOf("") }
    val showBuiltIn = remember { mutableStateOf(false) }
    // The term awaiting delete confirmation (null = the dialog is closed).
    val toDelete = remember { mutableStateOf<BlockedTerm?>(null) }

    // Runs on first composition and whenever the counter changes, cancelling any load still
    // running. On failure data keeps its last value and only the message is set.
    LaunchedEffect(version.value) {
        val (r, msg) = runAction(null) { loadTerms(api) }
        if (r != null) data.value = r
        if (msg != null) message.value = msg
    }

    // Asks before a term is removed.
    toDelete.value?.let { term ->
        AlertDialog(
            onDismissRequest = { toDelete.value = null },
            confirmButton = { TermDeleteButton(scope, term, api, toDelete, message, version, data) },
            dismissButton = { CancelButton(toDelete) },
            title = { ConfirmTitle(term, data) },
            text = { ConfirmText(term, data) },
        )
    }

    Column(
        Modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(14.dp)
    ) {
        Text(tr("Nevhodná slova a fráze"), fontSize = 24.sp, fontWeight = FontWeight.Bold, color = Slate900)
        Text(
            tr("Filtr hlídá zprávy, přísp" + "ěvky a profily. Pozná i jiné p" + "ády a tvary slova (debil → debile, debilov" + "é), slova bez diakritiky, ") +
                    tr("s opakovan" + "ými písmeny nebo zapsaná čísly (d3b1l). Seznam vidí jen dospělí."), color = Slate500
        )

        // Sections render only once data is loaded; until then the elvis branch shows the banner
        // and a spinner.
        data.value?.let { d ->
            // ---- Add ----
            SectionCard(tr("➕ Přidat")) {
                // The add form writes into phrase, category and isException, which live here so
                // their values survive recomposition of the card.
                termsContent(scope, api, d, isException, phrase, category, message, version)
            }
            // The banner shows the most recent outcome of any action, since every handler writes
            // the same message state.
            MessageBanner(message.value)

            // ---- Pending review ----
            if (d.canApprove) {
                // Only users allowed to approve see this card. The title wording depends on
                // isAdmin and ends with the pending count.
                SectionCard((if (d.isAdmin) tr("⏳ Návrhy a žádosti ke schválení") else tr("⏳ Návrhy rodič" + "ů ke schválení")) + " (${d.pending.size})") {
                    pendingTermsSection(d, scope, api, message, version)
                }
            }

            // ---- My suggestions ----
            if (d.mine.isNotEmpty()) SectionCard(tr("Moje návrhy")) {
                TermList(d, toDelete)
            }

            // ---- Blocking list ----
            SectionCard(tr("🛡️ Platné výrazy ({1})", d.approved.size)) {
                ApprovedTermsSection(d, query, toDelete)
            }

            // ---- Exceptions ----
            SectionCard(tr("✅ Výjimky – filtr je nehlídá ({1})", d.exceptions.size)) {
                ExceptionRows(d, toDelete)
            }

            // ---- Built-in seed list ----
            SectionCard(tr("Základní seznam")) {
                BuiltInTermsSection(d, showBuiltIn, scope, api, message, version)
            }
        } ?: MessageBanner(message.value).also { CircularProgressIndicator() }
    }
}

// A blocked term with its category badge, followed by a detail line.
@Composable
private fun TermRow(term: BlockedTerm, detail: String) {
    // Shows the phrase in monospace with a rounded category badge beside it, then the detail line
    // below.
    Column {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(
                term.phrase, color = slate900, fontWeight = FontWeight.Medium,
                fontFamily = FontFamily.Monospace,
            )
            Spacer(Modifier.width(8.dp))
            Text(
                term.categoryLabel,
                modifier = Modifier
                    .background(tc(0xFFF1F5F9), RoundedCornerShape(50))
                    .padding(horizontal = 8.dp, vertical = 2.dp),
                color = tc(0xFF475569), fontSize = 11.sp,
            )
        }
        Text(detail, color = slate500, fontSize = 12.sp)
    }
}

/**
 * Lists only the user's own suggestions, each with a status line and a remove button.
 */
@Composable
private fun TermList(d: TermsOverview, toDelete: MutableState<BlockedTerm?>) {
    d.mine.forEach { t ->
        Row(verticalAlignment = Alignment.CenterVertically) {
            Column(Modifier.weight(1f)) {
                // A status of PENDING shows the waiting text. Any other status shows the
                // not-approved text plus the reviewer in parentheses when there is one, so
                // reviewedBy R gives "Neschváleno (R)".
                TermRow(
                    t,
                    if (t.status == "PENDING") tr("Čeká na schválení")
                    else tr("Neschváleno") + (t.reviewedBy?.let { " ($it)" } ?: ""),
                )
            }
            // This only marks the term for the confirmation dialog; nothing is sent until the
            // dialog is confirmed.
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
        // Both labels lead to the same dialog. What it finally does is decided by
        // TermDeleteButton, ConfirmTitle and ConfirmText.
        Text(if (d.isAdmin) tr("Odebrat") else tr("Požádat o vypnutí"), color = Rose600)
    }
}

// Body of the approved-terms section: the search field, the filtered list of terms with their
// authorship details, and the delete action.
@Composable private fun ColumnScope.ApprovedTermsSection(d: TermsOverview, query: MutableState<String>, toDelete: MutableState<BlockedTerm?>) {
    OutlinedTextField(
        value = query.value,
        onValueChange = { query.value = it },
        modifier = Modifier.fillMaxWidth(),
        singleLine = true,
        label = { Text(tr("Hledat…")) },
    )
    // The query is trimmed and lowercased, so the test is a case-insensitive substring match on
    // the phrase only. An empty query keeps every approved term.
    val q = query.value.trim().lowercase()
    val showList = d.approved.filter { q.isEmpty() || it.phrase.lowercase().contains(q) }
    if (showList.isEmpty()) {
        // The empty-state text tells a query with no matches apart from an empty approved list.
        Text(text = if  (q.isNotEmpty()) tr("Nic nenalezeno.") else tr("Zatím žádné přidané výrazy – platí základní seznam."), color = Slate500, fontSize = 14.sp)
    }
    showList.forEach { t ->
        Row(verticalAlignment = Alignment.CenterVertically) {
            Column(modifier = Modifier.weight(1f)) {
                // Zobraz kdo výraz přidal i kdo ho schválil (když je to někdo jiný).
                val by = tr("Přidal(a): {1}", t.addedBy) +
                        (t.reviewedBy?.takeIf { it != t.addedBy }
                            ?.let { tr(" · schválil(a): {1}", it) } ?: "")
                TermRow(t, by)
            }
            // A term with an open removal request shows a status note instead of any button, so no
            // second request can be started from this row.
            if (t.requested) {
                // Čeká na vyřízení žádosti u administrátora – bez tlačítka pro odebrání.
                Text(tr("žádost u administrátora"), color = tc(0xFFB45309), fontSize = 12.sp)
            } else {
                TermActionButton(d, t, toDelete)
            }
        }
    }
}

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
            Column(Modifier.weight(1f)) {
                TermRow(exception, tr("Přidal(a): {1}", exception.addedBy))
            }
            // Only approvers can start deleting an exception; everyone else sees the list
            // read-only.
            if (overview.canApprove) {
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
            // The collapsed label carries the number of built-in terms taken from the loaded
            // overview.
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
    // The notice is chosen from the state before the change: a disabled term gets the turned-on
    // text. The call below passes the negation of disabled.
    val notice = if (term.disabled) {
        tr("„{1}“ je znovu zapnutý.", term.phrase)
    } else {
        tr("„{1}“ je vypnutý.", term.phrase)
    }
    // If setBuiltInTerm returns null, actWithReply shows this notice instead.
    actWithReply(scope, message, reload, notice) {
        api.setBuiltInTerm(term.phrase, !term.disabled)
    }
}

// Card body for the built-in terms: a hint, a show/hide toggle and the term chips.
@Composable
internal fun ColumnScope.BuiltInTermsSection(
    overview: TermsOverview,
    showBuiltInState: MutableState<Boolean>,
    scope: CoroutineScope,
    api: ApiClient,
    messageState: MutableState<UiMessage?>,
    reloadState: MutableState<Int>,
) {
    // The delegate writes through to the caller's state, so the toggle, message and reload
    // counter live outside this section.
    var showBuiltIn by showBuiltInState

    // The hint depends on isAdmin, while whether a chip can be clicked depends on canApprove and
    // on the requested and disabled flags.
    Text(
        if (overview.isAdmin) tr("Klepnutím výraz vypneš nebo znovu zapneš.")
        else tr("Klepnutím pošleš administrátorovi žádost o vypnutí výrazu."),
        color = Slate500, fontSize = 12.sp,
    )
    TextButton(onClick = { showBuiltIn = !showBuiltIn }) {
        BuiltInToggleLabel(overview, showBuiltInState)
    }
    if (showBuiltIn) {
        FlowRow(
            horizontalArrangement = Arrangement.spacedBy(6.dp),
            verticalArrangement = Arrangement.spacedBy(6.dp),
        ) {
            overview.builtIn.forEach { bt ->
                val bg = if (bt.disabled) tc(0xFFFFFFFF) else tc(0xFFF1F5F9)
                val fg = if (bt.disabled) tc(0xFF94A3B8) else Slate700
                val action: () -> Unit = {
                    // Sends the opposite of the chip's current state; the reply is shown and the
                    // list reloads.
                    toggleBuiltInTerm(bt, api, scope, messageState, reloadState)
                }
                // The suffix checks disabled first, so a term that is both disabled and requested
                // shows only the disabled marker.
                Text(
                    bt.phrase + when {
                        bt.disabled -> " (vypnuto)"
                        bt.requested -> tr(" (žádost)")
                        else -> ""
                    },
                    color = fg, fontSize = 13.sp, fontFamily = FontFamily.Monospace,
                    textDecoration = if (bt.disabled) TextDecoration.LineThrough else null,
                    modifier = Modifier
                        .background(bg, RoundedCornerShape(50))
                        // Pending requests are never clickable; disabled terms only for approvers.
                        .then(if (!bt.requested && (!bt.disabled || overview.canApprove))
                            Modifier.clickable(onClick = action) else Modifier)
                        .padding(horizontal = 10.dp, vertical = 4.dp),
                )
            }
        }
    }
}

/**
 * Launches action in scope and passes success to runAction to build the outcome message. The
 * message is always replaced by what runAction returns, and the counter is bumped only when the
 * action produced a non-null result.
 */
private fun act(
    scope: CoroutineScope,
    message: MutableState<UiMessage?>,
    reload: MutableState<Int>,
    success: String,
    action: suspend () -> Any?,
) {
    scope.launch {
        val (result, msg) = runAction(success) { action() }
        message.value = msg
        if (result != null) reload.value = reload.value + 1
    }
}

/**
 * Like act, except the action's own string reply becomes the message. A null reply is replaced by
 * success inside the action. A non-null reply becomes a UiMessage and triggers a reload; otherwise
 * the runAction message is shown without a reload.
 */
private fun actWithReply(
    scope: CoroutineScope,
    message: MutableState<UiMessage?>,
    reload: MutableState<Int>,
    success: String,
    action: suspend () -> String?,
) {
    scope.launch {
        val (reply, msg) = runAction(null) { action() ?: success }
        // Vrácená odpověď se zobrazí jako hláška.
        message.value = if (reply != null) UiMessage(reply) else msg
        if (reply != null) reload.value = reload.value + 1
    }
}

@Composable
private fun TermDeleteButton(
    scope: CoroutineScope,
    term: BlockedTerm,
    api: ApiClient,
    toDelete: MutableState<BlockedTerm?>,
    message: MutableState<UiMessage?>,
    reload: MutableState<Int>,
    data: MutableState<TermsOverview?>,
) {
    // The click lambda is remembered per scope, term and api, so each new term in the dialog gets
    // a lambda that deletes that term.
    val onClick = remember(scope, term, api) {
        {
            // The dialog closes before the request is launched, so it disappears at once and the
            // outcome appears only in the banner.
            toDelete.value = null
            actWithReply(scope, message, reload, tr("„{1}“ byl odebrán.", term.phrase)) { api.deleteTerm(term.id) }
        }
    }
    TextButton(onClick = onClick) {
        TermButtonLabel(term, data)
    }
}

@Composable
private fun TermButtonLabel(term: BlockedTerm, data: MutableState<TermsOverview?>) {
    // Blokační výraz odebere jen administrátor, ostatní pošlou žádost o vypnutí.
    val label = when {
        // Terms whose kind is not BLOCK always get the remove label. BLOCK terms get it only when
        // the loaded overview marks the user as admin, and a null overview falls through to the
        // request label.
        term.kind != "BLOCK" -> tr("Odebrat")
        data.value?.isAdmin == true -> tr("Odebrat")
        else -> tr("Poslat žádost")
    }
    Text(label, color = Rose600)
}

@Composable
private fun CancelButton(toDelete: MutableState<BlockedTerm?>) {
    // The lambda is remembered once and only clears toDelete, which closes the dialog without any
    // request.
    val onClick = remember { { toDelete.value = null } }
    TextButton(onClick = onClick) {
        Text(tr("Zrušit"))
    }
}

@Composable
private fun ConfirmTitle(term: BlockedTerm, data: MutableState<TermsOverview?>) {
    Text(
        when {
            // Uses the same three-way choice as TermButtonLabel, so the title, text and button
            // wording match.
            term.kind != "BLOCK" -> tr("Odebrat výraz?")
            data.value?.isAdmin == true -> tr("Odebrat výraz?")
            else -> tr("Požádat o vypnutí?")
        },
    )
}

@Composable
private fun ConfirmText(term: BlockedTerm, data: MutableState<TermsOverview?>) {
    Text(
        when {
            term.kind != "BLOCK" -> tr("Opravdu odebrat „{1}“ ze seznamu?", term.phrase)
            data.value?.isAdmin == true -> tr("Opravdu odebrat „{1}“ ze seznamu?", term.phrase)
            else -> tr("Výrazy vypíná administrátor. Poslat mu žádost o vypnutí „{1}“?", term.phrase)
        },
    )
}

// Výraz se zkrátí na nejvýše 60 znaků.
private fun onPhraseChange(phrase: MutableState<String>, value: String) {
    // take counts Kotlin Chars, so pasting 75 characters keeps the first 60, and shorter input
    // passes through unchanged.
    phrase.value = value.take(60)
}

@Composable
private fun PhraseHint(exception: MutableState<Boolean>) {
    // The field label changes with the exception toggle.
    Text(
        if (exception.value) tr("Slovo, které filtr nemá hlídat (např. šprtat se)")
        else tr("Slovo nebo fráze, stačí v 1. pádě"),
    )
}

/**
 * Stores only the category id, which is what the chips' selected check compares against.
 */
private fun selectCategory(category: MutableState<String>, c: TermCategory) {
    category.value = c.id
}

@Composable
private fun TermCategory.CategoryLabel() {
    Text(label)
}

@Composable
private fun ColumnScope.termsContent(
    scope: CoroutineScope,
    api: ApiClient,
    d: TermsOverview,
    exception: MutableState<Boolean>,
    phrase: MutableState<String>,
    category: MutableState<String>,
    message: MutableState<UiMessage?>,
    reload: MutableState<Int>,
) {
    // The two chips drive exception, and the selected one decides the field label, whether
    // category chips show and the help text.
    Row(horizontalArrangement = Arrangement.spacedBy(6.dp), verticalAlignment = Alignment.Top) {
        FilterChip(selected = !exception.value, onClick = { exception.value = false }, label = { Text(tr("Hlídaný výraz")) })
        FilterChip(
            selected = exception.value,
            onClick = { exception.value = true },
            label = { Text(tr("Výjimku")) },
        )
    }
    OutlinedTextField(
        value = phrase.value,
        onValueChange = { onPhraseChange(phrase, it) },
        modifier = Modifier.fillMaxWidth(),
        label = { PhraseHint(exception) },
        singleLine = true,
    )
    // Categories are only chosen for filtered terms, not for exceptions.
    if (!exception.value) {
        FlowRow(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
            // Categories come from the loaded overview, so the chips follow what the server sends.
            d.categories.forEach { c ->
                FilterChip(
                    selected = category.value == c.id,
                    onClick = { selectCategory(category, c) },
                    label = { c.CategoryLabel() },
                )
            }
        }
    }
    // submitTerm receives the state holders themselves, so it can read the current form and write
    // the message and the reload counter.
    Button(
        onClick = { scope.launch { submitTerm(api, phrase, category, exception, message, reload) } },
        enabled = phrase.value.isNotBlank(),
    ) { Text(tr("Odeslat návrh")) }
    // Help text is concatenated from parts: an exception intro, then an approval note chosen by
    // exception and isAdmin or by canApprove, then the duplicate-check sentence and the blocking
    // categories. For example, categories with blocks set and labelled X and Y fill {1} with "X,
    // Y".
    Text(
        (
            (if (exception.value) tr("Výjimka se hodí, když filtr zachytí nevinné slovo (např. „šprtat se“ kvůli „šprt“). ") else "") +
                (
                    if (exception.value) {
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

// The composable that lists pending term proposals with approve and reject buttons, plus the
// small click handlers it uses.
fun approveTerm(term: BlockedTerm, api: ApiClient, scope: CoroutineScope, messageState: MutableState<UiMessage?>, load: MutableState<Int>) =
    act(scope, messageState, load, tr("„{1}“ je schválený.", term.phrase)) {
        // The confirmation text is built from term.phrase before this call runs, so it names the term
        // that was clicked.
        api.decideTerm(term.id, true)
    }

/**
 * Same as approveTerm with the decision false; the confirmation names the term from the clicked
 * row.
 */
fun rejectTerm(term: BlockedTerm, api: ApiClient, scope: CoroutineScope, messageState: MutableState<UiMessage?>, load: MutableState<Int>) =
    act(scope, messageState, load, tr("„{1}“ byl zamítnut.", term.phrase)) {
        api.decideTerm(term.id, false)
    }

@Composable
fun ColumnScope.pendingTermsSection(
    overview: TermsOverview,
    scope: CoroutineScope,
    api: ApiClient,
    messageState: MutableState<UiMessage?>,
    load: MutableState<Int>
) {
    // An empty pending list shows one placeholder line, and the loop below then draws nothing.
    if (overview.pending.isEmpty()) Text(tr("Žádné návrhy nečekají."), color = slate500, fontSize = 14.sp)
    for (term in overview.pending) {
        // Each proposal shows who added it, followed by approve and reject buttons. Both go
        // through act and reload the list on a non-null result.
        TermRow(term, tr("Navrhl(a): {1}", term.addedBy))
        Row(
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.Top,
        ) {
            // Approve uses a fixed green container colour, while reject is an outlined button.
            Button(
                onClick = { approveTerm(term, api, scope, messageState, load) },
                colors = ButtonDefaults.buttonColors(containerColor = tc(0xFF059669)),
            ) { Text(tr("Schválit")) }
            OutlinedButton(
                onClick = { rejectTerm(term, api, scope, messageState, load) },
            ) { Text(tr("Zamítnout")) }
        }
        HorizontalDivider(color = slate200)
    }
}

/**
 * Marks a term for the delete dialog by forwarding to selectTermToDelete, which takes its
 * arguments in the opposite order.
 */
fun requestDelete(term: BlockedTerm, deleteTarget: MutableState<BlockedTerm?>) {
    selectTermToDelete(deleteTarget, term)
}

/**
 * Setting the state is enough to open the dialog, because TermsScreen shows it whenever toDelete
 * holds a term.
 */
private fun selectTermToDelete(deleteTarget: MutableState<BlockedTerm?>, term: BlockedTerm) {
    deleteTarget.value = term
}
