/*
 * Drives a kids' class login and two related controls. KidsLoginScreen runs two steps: the typed
 * class code is fetched through ApiClient, then the child picks themselves from the returned class
 * and taps three pictures, which are handed with the code and child id to onLogin.
 * PicturePasswordSetter collects three picture keys for one child and saves them, or clears the
 * password, reporting the outcome through runAction and ActionMessage. ClassCodeRow loads a
 * group's class code when first shown and again whenever groupId changes. All state is remembered
 * per composable call, so nothing is shared between these screens.
 */
package com.p2p.detska_sit.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.HorizontalDivider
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
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.p2p.detska_sit.api.ApiClient
import com.p2p.detska_sit.api.KidsChild
import com.p2p.detska_sit.api.KidsClass
import com.p2p.detska_sit.i18n.tr
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * The caller owns the login itself: isLoading disables both the connect button and the picture
 * keypad, and error is shown only under the picture slots, while loginMessage covers the
 * class-code step.
 */
@Composable
fun KidsLoginScreen(
    api: ApiClient,
    isLoading: Boolean,
    error: String?,
    onLogin: (classCode: String, childId: String, pictures: List<String>) -> Unit,
    onBack: () -> Unit
) {
    val scope = rememberCoroutineScope()

    var code by remember { mutableStateOf("") }
    // A non-null class hides the code entry and shows the child picker, so this value alone
    // selects the step.
    var kidsClass by remember { mutableStateOf<KidsClass?>(null) }
    var child by remember { mutableStateOf<KidsChild?>(null) }
    // Holds the picture keys tapped so far for the selected child, in tap order, at most three.
    var pictures by remember { mutableStateOf(listOf<String>()) }
    var loginMessage by remember { mutableStateOf<String?>(null) }

    // Clearing pictures here means a half-entered sequence for one child never carries over to
    // another child.
    fun onPlayerPicked(c: KidsChild) {
        child = c
        pictures = emptyList()
        loginMessage = null
    }

    // The third tap sends the full list to onLogin. For example, taps "a", "b", "c" give next =
    // [a, b, c] and trigger the login, and any fourth tap returns early. The list is not cleared
    // afterwards, so further taps are ignored until a child is picked again or the reset button is
    // used.
    fun onPictureTap(ch: KidsChild, key: String) {
        if (pictures.size >= 3) return
        val next = pictures + key
        pictures = next
        if (next.size == 3) {
            onLogin(code, ch.id, next)
        }
    }

    // An empty code shows a prompt without calling the API. Otherwise the fetch runs in the
    // composition's scope. On success the class is stored and any message is cleared. Any
    // exception shows its own message, or the translated fallback when it has none.
    fun connect() {
        if (code.isEmpty()) {
            loginMessage = tr("Zadej kód třídy.")
            return
        }
        scope.launch {
            try {
                kidsClass = api.getKidsClass(code)
                loginMessage = null
            } catch (e: Exception) {
                loginMessage = e.message ?: tr("Chyba připojení.")
            }
        }
    }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(Color.White)
            .verticalScroll(rememberScrollState())
            .statusBarsPadding()
            .padding(20.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp)
    ) {
        Text("Dětská síť 👦 👧", color = PrimaryDark, fontSize = 26.sp, fontWeight = FontWeight.Bold)
        Text(tr("Přihlášení"), color = PrimaryDark, fontSize = 22.sp, fontWeight = FontWeight.Bold)

        // --- Step 1: class code (hidden once a class is loaded) ---
        if (kidsClass == null) {
            // Input is uppercased, stripped to letters and digits, then cut to six characters, so
            // "ab-12c3d" becomes "AB12C3".
            OutlinedTextField(
                value = code,
                onValueChange = {
                    code = it.uppercase().filter { c -> c.isLetterOrDigit() }.take(6)
                },
                label = { Text(tr("Kód třídy") + ":") },
                placeholder = { Text("ABC123") },
                keyboardOptions = KeyboardOptions(imeAction = ImeAction.Go),
                modifier = Modifier.fillMaxWidth()
            )
            Button(
                onClick = { connect() },
                enabled = !isLoading,
                shape = RoundedCornerShape(28.dp),
                modifier = Modifier.fillMaxWidth()
            ) {
                Text("Připojit", fontWeight = FontWeight.Bold)
            }
            loginMessage?.let { Text(it, color = DangerRed, fontWeight = FontWeight.Bold) }
        }

        // --- Step 2: child picker + picture password ---
        kidsClass?.let { cls ->
            Text("${cls.name} – 👦 vyber sebe:", color = PrimaryDark, fontSize = 18.sp, fontWeight = FontWeight.Bold)
            if (cls.children.isEmpty()) {
                Text("V této třídě zatím nejsou žádné děti. Požádej učitele.", color = Muted)
            }

            // A card is marked selected by comparing ids, so the highlight survives the class
            // being re-fetched as new objects.
            cls.children.forEach { c ->
                StudentCard(
                    student = Student(c.firstName, c.lastName, c.icon, c.iconColor),
                    selected = child?.id == c.id,
                    onClick = { onPlayerPicked(c) },
                    modifier = Modifier.fillMaxWidth().padding(vertical = 4.dp)
                )
            }

            // Copying the delegated state into a local val lets the null check smart-cast it for
            // the block below.
            val ch = child
            if (ch != null) {
                HorizontalDivider(thickness = 2.dp, color = Color(0xFFEEEEEE))
                Text("Vyber svůj obrázek (3×):", color = PrimaryDark, fontSize = 16.sp, fontWeight = FontWeight.Bold)
                if (ch.hasPicturePassword) {
                    Text("💡 Heslo už máš. Pokud ho klikáš poprvé a nemůžeš se přihlásit, nastav ho znovu níže.", color = Muted)
                }

                // Tap your 3 pictures in your secret order; the third tap logs in.
                PictureKeypad(big = true, enabled = !isLoading, onPick = { onPictureTap(ch, it) })

                PictureSlots(pictures, big = true)
                Text("Zadej 3 své obrázky v pořadí.", color = Muted)
                // This shows the caller's login error, so it only appears once a child has been
                // chosen.
                error?.let { Text(it, color = DangerRed, fontWeight = FontWeight.Bold) }
            }

            // Resets every step-one and step-two value, which returns the screen to code entry
            // with an empty field.
            Button(
                onClick = {
                    code = ""
                    kidsClass = null
                    child = null
                    pictures = emptyList()
                    loginMessage = null
                },
                shape = RoundedCornerShape(28.dp),
                modifier = Modifier.fillMaxWidth()
            ) {
                Text(tr("Zadat jiný kód").uppercase(), fontWeight = FontWeight.Bold)
            }
        }

        TextButton(onClick = onBack, modifier = Modifier.fillMaxWidth()) {
            Text(tr("Zpět"))
        }
    }
}

/**
 * When closed it offers set and clear. When open it shows the slots and keypad, and save is
 * enabled only with exactly three pictures.
 */
@Composable
fun PicturePasswordSetter(api: ApiClient, childId: String, childName: String) {
    val scope = rememberCoroutineScope()

    var open by remember { mutableStateOf(false) }
    var value by remember { mutableStateOf(listOf<String>()) }
    var message by remember { mutableStateOf<UiMessage?>(null) }

    // Saves the given pictures as the child's password; null clears it.
    fun save(pictures: List<String>?): Job = scope.launch {
        // The success text is built before the call. Each key is looked up in PICTURES, and an
        // unknown key contributes an empty string.
        val ok = if (pictures != null) {
            tr(
                "Obrázkové heslo pro {1}: {2} – ukaž ho dítěti.",
                childName,
                pictures.joinToString(" ") { PICTURES[it] ?: "" }
            )
        } else {
            tr("Obrázkové heslo zrušeno.")
        }
        // runAction yields the result and a message. Only a non-null result clears the selection
        // and closes the picker. On failure the chosen pictures stay so the save can be retried.
        val (r, msg) = runAction(ok) { api.setPicturePassword(childId, pictures) }
        message = msg
        if (r != null) {
            value = emptyList()
            open = false
        }
    }

    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
        if (!open) {
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                TextButton(onClick = { open = true }) { Text(tr("Nastavit obrázkové heslo")) }
                TextButton(onClick = { save(null) }) { Text(tr("Zrušit heslo")) }
            }
        } else {
            PictureSlots(value, big = false)
            // Picks beyond three are ignored rather than replacing earlier ones.
            PictureKeypad(big = false, enabled = true, onPick = {
                if (value.size < 3) {
                    value = value + it
                }
            })
            Button(onClick = { save(value) }, enabled = value.size == 3) {
                Text(tr("Uložit"))
            }
        }
        ActionMessage(message)
    }
}

@Composable
fun ClassCodeRow(api: ApiClient, groupId: String, groupName: String) {
    var code by remember { mutableStateOf("") }
    var loaded by remember { mutableStateOf(false) }
    var message by remember { mutableStateOf<UiMessage?>(null) }

    // Keyed on groupId, so the load restarts when the group changes. The success message is
    // discarded, and only a failure message is shown.
    LaunchedEffect(groupId) {
        val (c, msg) = runAction(tr("Kód třídy {1} načten.", groupName)) { api.getKidsClassCode(groupId) }
        if (c != null) {
            code = c
            loaded = true
        } else {
            message = msg
        }
    }

    Column {
        Row(
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text("$groupName:", color = PrimaryDark, fontWeight = FontWeight.Bold)
            // An ellipsis is shown until the first successful load sets loaded.
            Text(if (loaded) code else "…", letterSpacing = 3.sp, fontWeight = FontWeight.Bold)
        }
        ActionMessage(message)
    }
}
