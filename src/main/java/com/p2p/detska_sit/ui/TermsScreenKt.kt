package com.p2p.detska_sit.ui

import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import com.p2p.detska_sit.api.ApiClient
import com.p2p.detska_sit.api.BlockedTerm
import com.p2p.detska_sit.api.TermCategory
import com.p2p.detska_sit.api.TermsOverview
import com.p2p.detska_sit.i18n.tr
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlin.text.take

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
        // The reload counter is bumped only for a non-null result; the message is set either way.
        if (result != null) reload.value = reload.value + 1
    }
}

private fun actWithReply(
    scope: CoroutineScope,
    message: MutableState<UiMessage?>,
    reload: MutableState<Int>,
    success: String,
    action: suspend () -> String?,
) {
    scope.launch {
        // A null reply from the action falls back to the success text, so a completed call that
        // returns no reply still shows the success text and triggers a reload.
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
    val onClick = remember(scope, term, api) {
        {
            // The dialog state is cleared before the request starts, so the dialog closes without
            // waiting for the reply.
            toDelete.value = null
            actWithReply(scope, message, reload, tr("„{1}“ byl odebrán.", term.phrase)) { api.deleteBlockedTerm(term.id) }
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
        term.kind != "BLOCK" -> tr("Odebrat")
        // While the overview is still null, the user counts as a non-admin, so a BLOCK term shows
        // the request wording.
        data.value?.isAdmin == true -> tr("Odebrat")
        else -> tr("Poslat žádost")
    }
    Text(label, color = Rose600)
}

@Composable
private fun CancelButton(toDelete: MutableState<BlockedTerm?>) {
    val onClick = remember { { toDelete.value = null } }
    TextButton(onClick = onClick) {
        Text(tr("Zrušit"))
    }
}

@Composable
private fun ConfirmTitle(term: BlockedTerm, data: MutableState<TermsOverview?>) {
    Text(
        when {
            // These branches must match TermButtonLabel and ConfirmText, so the title, text and
            // button agree on removal versus request.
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
    phrase.value = value.take(60)
}

@Composable
private fun PhraseHint(exception: MutableState<Boolean>) {
    Text(
        if (exception.value) tr("Slovo, které filtr nemá hlídat (např. šprtat se)")
        else tr("Slovo nebo fráze, stačí v 1. pádě"),
    )
}

private fun selectCategory(category: MutableState<String>, c: TermCategory) {
    category.value = c.id
}

@Composable
private fun TermCategory.CategoryLabel() {
    Text(label)
}
