/*
 * Draws a picture-PIN login card and a dialog for pairing a device with a child's profile.
 * PictureLogin keeps the chosen picture keys in a list that fills the slots in order. When the
 * last slot is filled, it asks the SessionStore to log in with the whole sequence. A failed login
 * clears the list so the child starts again. QrPickDialog polls the store for profiles while it is
 * shown, displays the store's Matter pairing code as a QR image, and pairs the chosen profile
 * through the current session.
 */
package com.p2p.detska_sit.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

// Left out of the build: another program's picture login and Matter QR pairing (SessionStore, KidButton, QrBitmap …),
// moved here from KidsLogin.kt. The app's kids' login is KidsLoginScreen in src/main/java/…/ui/KidsLogin.kt.

@Composable
private fun PictureLogin(
    store: SessionStore,
    onLoggedIn: (ProfileSession) -> Unit,
    onAdultSettings: () -> Unit,
) {
    // Scope tied to this composable; a login still running when the card leaves composition is
    // cancelled.
    val scope = rememberCoroutineScope()
    // Only the tokens and the primary colour are used; the third part of kidTheme's result is
    // ignored.
    val (t, primary, _) = kidTheme(store)
    // Ordered picture keys; its size decides which slots look filled and when the login fires.
    var picks by remember { mutableStateOf(listOf<String>()) }
    // Null hides the message; only a failed login sets it here.
    var error by remember { mutableStateOf<String?>(null) }
    KidCard(Modifier.fillMaxWidth(), t) {
        Column(oahc(), verticalArrangement = Arrangement.spacedBy(10.dp)) {
            Text("👀", fontSize = 64.sp)
            Text("Kdo jsi? Vyber obrázky", fontWeight = FontWeight.ExtraBold, fontSize = 20.sp, color = t.text)
            Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                // Slot i counts as filled when i < picks.size, e.g. with two picks slots 0 and 1
                // get the primary background and the rest show "•" on the card colour.
                repeat(PICTURE_COUNT) { i ->
                    Box(
                        Modifier
                            .size(72.dp)
                            .background(if (i < picks.size) primary else t.card, RoundedCornerShape(16.dp))
                            .border(2.dp, t.border, RoundedCornerShape(16.dp)),
                        contentAlignment = Alignment.Center,
                    ) {
                        // A key with no entry in PICTURES also shows "•", so such a slot differs
                        // from an empty one only by its background.
                        Text(if (i < picks.size) PICTURES[picks[i]] ?: "•" else "•",
                            fontSize = 34.sp, color = if (i < picks.size) Slate900 else t.muted)
                    }
                }
            }
            // Removes only the last pick; on an empty list it does nothing and leaves any error
            // text in place.
            KidButton(
                label = "Smazat", big = true, modifier = Modifier.fillMaxWidth(),
                onClick = { if (picks.isNotEmpty()) picks = picks.dropLast(1) },
            )
            // Taps after the slots are full are ignored by the size guard below, so picks never
            // grows past PICTURE_COUNT.
            PictureKeypad(big = true) { id ->
                if (picks.size < PICTURE_COUNT) {
                    // A new list is assigned rather than mutated, so Compose sees the state change
                    // and redraws the slots.
                    picks = picks + id
                    // Only the tap that fills the last slot starts a login, so one completed
                    // sequence sends one request.
                    if (picks.size == PICTURE_COUNT) {
                        scope.launch {
                            // A null session means the sequence matched nobody: the error text is
                            // set and picks is emptied for a fresh try; otherwise the session goes
                            // to onLoggedIn.
                            val session = store.loginWithPicturePin(picks)
                            if (session != null) onLoggedIn(session)
                            else { error = "Tenhle obrázek neznám"; picks = listOf() }
                        }
                    }
                }
            }
            // Shown under the keypad for as long as error is non-null.
            error?.let { Text(it, color = Danger, fontWeight = FontWeight.Bold) }
            // The weighted spacer takes the free height and pushes the adult button to the bottom
            // of the card.
            Spacer(Modifier.weight(1f))
            KidButton(
                label = "⚙ Tlačítko pro dospělé", kind = KidButtonKind.Ghost, big = true,
                modifier = Modifier.fillMaxWidth(), onClick = onAdultSettings,
            )
        }
    }
}

/**
 * Pairing dialog: the QR comes first, then the child picks which profile the paired device belongs
 * to.
 */
@Composable
private fun QrPickDialog(
    store: SessionStore,
    t: KidTokens,
    primary: Color,
    onDone: () -> Unit,
) {
    // Refresh every 5 s so newly onboarded children appear as tiles.
    val profilesState = produceState<List<Profile>>(emptyList()) {
        // The loop ends only when produceState cancels it because the dialog leaves composition;
        // the first fetch runs at once, so the list is empty only until the first reply.
        while (true) { value = store.profiles(); delay(5000) }
    }
    // Dismissing the dialog calls onDone, the same as the close button.
    KidDialog(onDismissRequest = onDone, card = t.card) {
        Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
            Text("Spárovat přístroj", fontWeight = FontWeight.ExtraBold, fontSize = 22.sp, color = t.text)
            Text(
                "Na mobilu v aplikaci zvol Matter zařízení a ukaž mu tento QR kód.",
                color = t.muted,
            )
            Box(Modifier.fillMaxWidth(), contentAlignment = Alignment.Center) {
                // The QR carries this hub's Matter pairing code.
                QrBitmap(store.matterPairingCode(), sizePx = 280)
            }
            Text("Pak vyber, kdo to je:", fontWeight = FontWeight.Bold, color = t.text)
            val profiles = profilesState.value
            // Covers both the moment before the first fetch returns and a store with no profiles.
            if (profiles.isEmpty()) {
                Text("Nejdřív se někdo zaregistruj na mobilu / PC.", color = t.muted)
            } else {
                // Three fixed columns in a 220 dp box; further rows scroll inside the grid rather
                // than stretching the dialog.
                LazyVerticalGrid(
                    columns = GridCells.Fixed(3),
                    modifier = Modifier.height(220.dp).fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(10.dp),
                    verticalArrangement = Arrangement.spacedBy(10.dp),
                ) {
                    // A tap pairs and closes only when store.currentSession() is non-null; without
                    // a session nothing happens and the dialog stays open.
                    items(profiles) { p ->
                        KidButton(
                            label = "${roleEmoji(p.role)} ${p.displayName}",
                            kind = KidButtonKind.Ghost,
                            big = true,
                            modifier = Modifier.fillMaxWidth(),
                            onClick = {
                                val s = store.currentSession()
                                if (s != null) { store.pairMatterPlug(s, p.id); onDone() }
                            },
                        )
                    }
                }
            }
            // Closes without pairing anyone.
            KidButton(label = "Zavřít", kind = KidButtonKind.Ghost, big = false,
                modifier = Modifier.fillMaxWidth(), onClick = onDone)
        }
    }
}
