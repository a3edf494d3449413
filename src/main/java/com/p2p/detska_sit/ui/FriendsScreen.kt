/*
 * Shows the cross-school friends page in one of two modes chosen by the loaded data: a parent
 * (kind "PARENT") sees, per linked child, pending approvals, friendships and waiting requests; a
 * child sees incoming requests, friends, a code lookup form, its own waiting requests and its own
 * code. Data is loaded inside a LaunchedEffect keyed on a reload counter. Every change either goes
 * through act or gets a lambda that bumps that counter, so the lists are fetched again afterwards.
 * Steps that cannot be undone are first stored as a Confirm, which the AlertDialog at the end
 * shows and runs.
 */
package com.p2p.detska_sit.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.launch

import com.p2p.detska_sit.api.ApiClient
import com.p2p.detska_sit.api.FriendPerson
import com.p2p.detska_sit.api.FriendPreview
import com.p2p.detska_sit.api.FriendsData
import com.p2p.detska_sit.i18n.tr

/** A question before an action: its text, the confirming button and what it runs. */
private class Confirm(val text: String, val button: String, val onConfirm: () -> Unit)

/**
 * Takes the api used for every load and action, and onOpenMessages, which receives a friend's
 * person id when a child taps the write button.
 */
@Composable
fun FriendsScreen(api: ApiClient, onOpenMessages: (String) -> Unit) {
    /**
     * Stays null until the first load returns data. The when below uses null to mean "not loaded
     * yet".
     */
    var data by remember { mutableStateOf<FriendsData?>(null) }
    val message = remember { mutableStateOf<UiMessage?>(null) }
    /**
     * A counter rather than a flag: every increment (e.g. 0 to 1 after a new request) is a new
     * LaunchedEffect key and starts a fresh load.
     */
    val reload = remember { mutableStateOf(0) }
    val code = remember { mutableStateOf("") }
    /**
     * The lookup result for the typed code. It is cleared on every edit of the field, so a shown
     * preview never outlives a change to the code.
     */
    val preview = remember { mutableStateOf<FriendPreview?>(null) }
    /**
     * Non-null exactly while the confirmation dialog should be visible.
     */
    var confirm by remember { mutableStateOf<Confirm?>(null) }
    val scope = rememberCoroutineScope()
    /**
     * Used by the helpers that report through a callback; act instead hands the message state
     * itself to actAndReload.
     */
    val setMessage: (UiMessage?) -> Unit = { message.value = it }

    /**
     * Runs on first composition and again for each new reload value. A change of key cancels a
     * load still running for the old key.
     */
    LaunchedEffect(reload.value) {
        val (r, msg) = runAction(null) { loadFriends(api) }
        // A load that returns no data keeps the previous lists on screen, so a failed reload does
        // not blank the page.
        if (r != null) data = r
        // Only a non-null message is written here, so a successful reload leaves an earlier banner
        // as it was.
        if (msg != null) message.value = msg
    }

    // Every friend action shows its success text and reloads the lists.
    fun act(success: String, action: suspend () -> Unit) {
        // runFriendsAction wraps the action before actAndReload receives it. The coroutine belongs
        // to the screen's scope, so it is cancelled if the screen leaves composition.
        scope.launch { actAndReload(success, { runFriendsAction(action) }, message, reload) }
    }

    /**
     * Copied into a local val so the null checks below smart-cast; the delegated var could not be
     * smart-cast.
     */
    val friendsData = data
    /**
     * While data is null this is false, so the child's title is shown during loading.
     */
    val parent = friendsData?.kind == "PARENT"
    Column(
        Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp),
    ) {
        Text(if (parent) tr("Kamarádi dětí") else tr("Kamarádi"), color = Slate900, fontSize = 24.sp, fontWeight = FontWeight.Bold)
        // The explanation box appears only once data has loaded, because its wording depends on
        // parent.
        if (friendsData != null) {
            Text(
                if (parent) tr("Děti od 10 let si můžou přidat kamarády i z jiných škol. Přátelství platí, až ho schválíte vy i rodič druhého dítěte. Zrušit ho můžete kdykoli.")
                else tr("Kamaráda z jiné školy přidáš jen podle jeho kódu. Psát si můžete, až to schválí rodiče vás obou."),
                color = tc(0xFF3730A3), fontSize = 14.sp,
                modifier = Modifier.fillMaxWidth().background(tc(0xFFEEF2FF), RoundedCornerShape(12.dp)).padding(14.dp),
            )
        }
        MessageBanner(message.value)
        when {
            // The spinner shows only when nothing is loaded and no message is set. A failed first
            // load therefore shows just the banner.
            friendsData == null -> if (message.value == null) CircularProgressIndicator()
            parent -> {
                // A parent with no qualifying linked child gets only a notice. No approval or
                // friends cards are drawn.
                if (friendsData.children.isEmpty()) {
                    Notice(tr("Kamarády z jiných škol můžou mít děti od 10 let. Zatím tu není žádné takové dítě propojené s vámi."))
                } else {
                    SectionCard(tr("Čeká na váš souhlas")) {
                        // The "nothing waiting" line and the list cannot both show text, because
                        // the forEach below draws nothing for an empty list.
                        if (friendsData.approvals.isEmpty()) Text(tr("Teď nic nečeká na váš souhlas."), color = Slate500)
                        friendsData.approvals.forEach { a ->
                            val child = a.child?.name ?: ""
                            // outgoing means the parent's own child sent the request; otherwise
                            // the request came from the other side and the child already accepted
                            // it. The {1}/{2} order of arguments differs between the two strings.
                            Text(
                                if (a.outgoing) tr("{1} chce přidat kamaráda: {2}.", child, a.friend.name)
                                else tr("Žádost o přátelství od {1} pro {2} – dítě ji už přijalo.", a.friend.name, child),
                                color = Slate900, fontWeight = FontWeight.Medium,
                            )
                            // The school line is skipped for an empty school rather than showing a
                            // bare label.
                            if (a.friend.school.isNotEmpty()) Text("${tr("Škola")}: ${a.friend.school}", color = Slate500, fontSize = 13.sp)
                            // Without canApprove the request is listed but no buttons are offered.
                            if (a.canApprove) {
                                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                                    // The same decideFriend call approves with true and declines
                                    // with false. Both go through act, so each shows its text and
                                    // then reloads.
                                    Button(onClick = { act(tr("Hotovo, souhlas je uložený.")) { api.decideFriend(a.id, true) } }) { Text(tr("Schválit")) }
                                    OutlinedButton(onClick = { act(tr("Žádost je zrušená.")) { api.decideFriend(a.id, false) } }) { Text(tr("Neschválit")) }
                                }
                            }
                        }
                        Text(
                            tr("Dokud nesouhlasíte, děti si nemůžou psát. Druhé dítě vidí jen jméno a školu vašeho dítěte."),
                            color = Slate500, fontSize = 13.sp,
                        )
                    }
                    // One card per child. Friends and waiting entries are matched by child id, so
                    // an entry whose child is null appears in no card.
                    friendsData.children.forEach { c ->
                        SectionCard(tr("Kamarádi: {1}", c.name)) {
                            val friends = friendsData.friends.filter { it.child?.id == c.id }
                            if (friends.isEmpty()) Text(tr("Zatím žádní kamarádi z jiných škol."), color = Slate500)
                            friends.forEach { f ->
                                Row(verticalAlignment = Alignment.CenterVertically) {
                                    Person(f.friend, Modifier.weight(1f))
                                    // Removing asks first: the Confirm only stores the act call,
                                    // which runs when the dialog's confirm button is tapped.
                                    TextButton(onClick = {
                                        confirm = Confirm(tr("Zrušit přátelství {1} s {2}? Už si nebudou moct psát.", c.name, f.friend.name), tr("Zrušit přátelství")) {
                                            act(tr("Přátelství je zrušené.")) { api.removeFriend(f.id) }
                                        }
                                    }) { Text(tr("Zrušit přátelství"), color = Rose600) }
                                }
                            }
                            // Waiting requests are drawn without a cancel button in the parent
                            // view.
                            friendsData.waiting.filter { it.child?.id == c.id }.forEach { w ->
                                Person(w.friend)
                                // CHILD: one's own child has the request to accept; otherwise the friend's side decides.
                                Text(tr("Čeká, až se rozhodne {1}", if (w.step == "CHILD") c.name else w.friend.name), color = tc(0xFFB45309), fontSize = 13.sp)
                            }
                        }
                    }
                }
            }
            // A child whose data says allowed is false sees only this notice; none of the cards in
            // the else branch are drawn.
            !friendsData.allowed -> Notice(tr("Kamarády z jiných škol si můžou přidávat děti od 10 let. Zatím si piš se spolužáky a učiteli."))
            else -> {
                // Without a linked parent the notice shows, yet incoming requests, friends and
                // waiting requests still render; only the add form and own code depend on more
                // than this branch.
                if (!friendsData.hasParent) Notice(tr("Tvůj účet zatím nemá propojeného rodiče, a tak kamarády přidávat nejde. Požádej o propojení školu."))
                // The incoming card is omitted entirely when there are no incoming requests,
                // rather than showing an empty section.
                if (friendsData.incoming.isNotEmpty()) {
                    SectionCard(tr("Chtějí být tvými kamarády")) {
                        friendsData.incoming.forEach { i ->
                            Person(i.friend)
                            Text(tr("Jeho rodič už souhlasil. Když žádost přijmeš, musí ji ještě schválit tvůj rodič."), color = Slate500, fontSize = 13.sp)
                            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                                // Accept and decline both go through act, so the lists reload
                                // whichever is chosen.
                                Button(onClick = { act(tr("Hotovo, souhlas je uložený.")) { api.acceptFriend(i.id) } }) { Text(tr("Přijmout")) }
                                OutlinedButton(onClick = { act(tr("Žádost je zrušená.")) { api.declineFriend(i.id) } }) { Text(tr("Odmítnout")) }
                            }
                        }
                    }
                }
                SectionCard(tr("Moji kamarádi")) {
                    if (friendsData.friends.isEmpty()) Text(tr("Zatím tu nikoho nemáš."), color = Slate500)
                    friendsData.friends.forEach { f ->
                        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                            Person(f.friend, Modifier.weight(1f))
                            // Hands the friend's person id (f.friend.id), not the friendship id
                            // (f.id), to onOpenMessages.
                            Button(onClick = { onOpenMessages(f.friend.id) }) { Text(tr("Napsat")) }
                            TextButton(onClick = {
                                confirm = Confirm(tr("Opravdu zrušit přátelství s {1}? Už si nebudete moct psát.", f.friend.name), tr("Zrušit přátelství")) {
                                    // Runs only from the dialog; f.id here is the friendship's id,
                                    // which removeFriend receives.
                                    act(tr("Přátelství je zrušené.")) { api.removeFriend(f.id) }
                                }
                            }) { Text(tr("Zrušit přátelství"), color = Rose600) }
                        }
                    }
                }
                // The add form is shown only with a linked parent, matching the notice above.
                if (friendsData.hasParent) {
                    SectionCard(tr("Přidat kamaráda")) {
                        Text(tr("Napiš kód, který ti kamarád řekl. Kódy si říkejte jen osobně s lidmi, které znáte."), color = Slate500, fontSize = 14.sp)
                        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                            OutlinedTextField(
                                value = code.value,
                                onValueChange = { code.value = it; preview.value = null },
                                label = { Text(tr("Kód kamaráda")) },
                                singleLine = true,
                            )
                            // Disabled for an empty or whitespace-only code. lookupChildFriend
                            // receives the code and preview states and reports through setMessage.
                            Button(
                                onClick = { scope.launch { lookupChildFriend(setMessage, api, code, preview) } },
                                enabled = code.value.isNotBlank(),
                            ) { Text(tr("Najít")) }
                        }
                        // The preview has no person id, so Person is given an empty one; Person
                        // only reads name and school.
                        preview.value?.let { p ->
                            Person(FriendPerson("", p.name, p.school))
                            // already is compared with friendship ids (it.id). A match means an
                            // existing friendship; any other non-null value is read as a request
                            // still waiting.
                            if (p.already != null) {
                                Text(
                                    if (friendsData.friends.any { it.id == p.already }) tr("Už jste kamarádi.") else tr("Žádost už čeká na schválení."),
                                    color = Slate500,
                                )
                            } else {
                                // Sending gets the reload bump as a lambda instead of going
                                // through act, together with the code and preview states.
                                Button(onClick = { scope.launch { requestChildFriend(setMessage, { reload.value++ }, api, code, preview) } }) {
                                    Text(tr("Poslat žádost"))
                                }
                            }
                        }
                    }
                }
                if (friendsData.waiting.isNotEmpty()) {
                    SectionCard(tr("Čeká na schválení")) {
                        friendsData.waiting.forEach { w ->
                            Row(verticalAlignment = Alignment.CenterVertically) {
                                Column(Modifier.weight(1f)) {
                                    Person(w.friend)
                                    // Steps "PARENT" and "FRIEND" have their own text. Any other
                                    // step value, including unexpected ones, falls to the other
                                    // parent's approval.
                                    Text(
                                        when (w.step) {
                                            "PARENT" -> tr("Čeká na souhlas tvého rodiče")
                                            "FRIEND" -> tr("Čeká, až žádost přijme {1}", w.friend.name)
                                            else -> tr("Čeká na souhlas rodiče kamaráda")
                                        },
                                        color = tc(0xFFB45309), fontSize = 13.sp,
                                    )
                                }
                                // Cancelling a waiting request runs immediately, without the
                                // confirmation used for removing a friendship.
                                TextButton(onClick = { act(tr("Žádost je zrušená.")) { api.cancelFriendRequest(w.id) } }) { Text(tr("Zrušit žádost")) }
                            }
                        }
                    }
                }
                // The own-code card is shown only when the data includes a code.
                friendsData.code?.let { own ->
                    SectionCard(tr("Můj kód kamaráda")) {
                        Text(own, color = Indigo600, fontSize = 28.sp, fontWeight = FontWeight.Bold, fontFamily = FontFamily.Monospace)
                        Text(
                            tr("Řekni ho jen kamarádovi, kterého znáš osobně. Když ho dostal někdo, komu ho dát nechceš, vytvoř si nový."),
                            color = Slate500, fontSize = 14.sp,
                        )
                        // Renewing goes through the dialog because the old code stops working. The
                        // confirm only launches renewChildFriendCodeAction with the reload bump.
                        OutlinedButton(onClick = {
                            confirm = Confirm(tr("Vytvořit nový kód? Starý kód přestane fungovat."), tr("Nový kód")) {
                                scope.launch { renewChildFriendCodeAction(setMessage, { reload.value++ }, api) }
                            }
                        }) { Text(tr("Nový kód")) }
                    }
                }
            }
        }
    }

    /**
     * Every exit clears confirm. The confirm button clears it before calling onConfirm, so the
     * dialog closes even while the launched action is still running.
     */
    confirm?.let { c ->
        AlertDialog(
            onDismissRequest = { confirm = null },
            text = { Text(c.text) },
            confirmButton = { TextButton(onClick = { confirm = null; c.onConfirm() }) { Text(c.button, color = Rose600) } },
            dismissButton = { TextButton(onClick = { confirm = null }) { Text(tr("Zrušit")) } },
        )
    }
}

/**
 * Draws a name, plus a school line only when the school is non-empty; the person id is not read.
 */
@Composable
private fun Person(person: FriendPerson, modifier: Modifier = Modifier) {
    Column(modifier) {
        Text(person.name, color = Slate900, fontWeight = FontWeight.Medium)
        if (person.school.isNotEmpty()) Text(person.school, color = Slate500, fontSize = 13.sp)
    }
}

/**
 * A full-width rounded box used for informational notices in both modes.
 */
@Composable
private fun Notice(text: String) {
    Text(
        text, color = tc(0xFF92400E), fontSize = 14.sp,
        modifier = Modifier.fillMaxWidth().background(tc(0xFFFFFBEB), RoundedCornerShape(12.dp)).padding(14.dp),
    )
}
