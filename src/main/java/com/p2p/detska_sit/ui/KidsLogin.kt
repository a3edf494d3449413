/*
 * Builds the picture-password login for young children and the adult-side controls that prepare
 * it. A picture PIN is an ordered list of PICTURE_COUNT ids taken from PICTURES. PictureKeypad
 * reports each tap as an id and PictureSlots shows the ids as emoji, while KidsLoginScreen and
 * PicturePasswordSetter each append taps to their own remembered list until it is full.
 * KidsLoginScreen goes from a six-digit class code, through the class roster, to picture entry,
 * then hands the code, the child id and the pictures to onLogin. PicturePasswordSetter sends a
 * chosen list, or null, through ApiClient, and ClassCodeRow fetches or regenerates a group's class
 * code.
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
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawing
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.LocalTextStyle
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.TextButton
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.style.TextAlign
import com.p2p.detska_sit.api.ApiClient
import com.p2p.detska_sit.api.KidsChild
import com.p2p.detska_sit.api.KidsClass
import com.p2p.detska_sit.i18n.tr
import androidx.compose.foundation.layout.WindowInsets

// === Login: picture PIN ===

val PICTURES = linkedMapOf(
    "apple" to "🍎", "dog" to "🐶", "star" to "⭐", "car" to "🚗",
    "rainbow" to "🌈", "ball" to "⚽", "balloon" to "🎈", "cat" to "🐱",
    "flower" to "🌻", "rocket" to "🚀", "icecream" to "🍦", "fish" to "🐟",
)
/**
 * Length of every picture PIN: both pickers stop taking taps at this size, and reaching it either
 * submits the login or enables saving.
 */
const val PICTURE_COUNT = 3 // pictures in a picture PIN

/**
 * Lays out PICTURES in the map's insertion order, four per row, and reports the id (not the emoji)
 * of a tapped tile through onPick. With twelve entries that gives three full rows, each followed
 * by an 8 dp spacer. The rows and spacers are emitted straight into the caller's layout, so the
 * keypad relies on being called inside a Column. When enabled is false the tiles still render but
 * ignore taps.
 */
@Composable
fun PictureKeypad(big: Boolean, enabled: Boolean = true, onPick: (String) -> Unit) {
    val keys = PICTURES.entries.toList()
    keys.chunked(4).forEach { row ->
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            row.forEach { (id, emoji) ->
                Box(
                    Modifier
                        .weight(1f)
                        .height(if (big) 76.dp else 56.dp)
                        .background(tc(0xFFFFFFFF), RoundedCornerShape(16.dp))
                        .border(2.dp, Slate200, RoundedCornerShape(16.dp))
                        .clickable(enabled) { onPick(id) },
                    contentAlignment = Alignment.Center,
                ) { Text(emoji, fontSize = if (big) 40.sp else 28.sp) }
            }
        }
        Spacer(Modifier.height(8.dp))
    }
}

/** A row of three picture slots showing the chosen pictures. */
@Composable
fun PictureSlots(value: List<String>, big: Boolean) {
    // Always draws PICTURE_COUNT boxes, whatever the list length. Slot i shows the emoji of
    // value[i], and the box is empty when the list is shorter. Entries past the last slot are not
    // shown, and an id missing from PICTURES also leaves its box blank. For example, value =
    // ["dog"] gives one dog and two empty slots.
    Row(
        Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(12.dp, Alignment.CenterHorizontally),
        verticalAlignment = Alignment.Top,
    ) {
        for (i in 0 until PICTURE_COUNT) {
            val slotSize = if (big) 72.dp else 52.dp
            Box(
                Modifier
                    .size(slotSize)
                    .background(tc(0xFFF8FAFC), RoundedCornerShape(16.dp))
                    .border(2.dp, tc(0xFFCBD5E1), RoundedCornerShape(16.dp)),
                contentAlignment = Alignment.Center,
            ) {
                val key = value.getOrNull(i)
                val emoji = key?.let { PICTURES[it] } ?: ""
                Text(emoji, fontSize = if (big) 38.sp else 26.sp)
            }
        }
    }
}

// Login for small children in three steps: class code, picking oneself
// from the class, then entering the picture password.
@Composable
fun KidsLoginScreen(
    api: ApiClient,
    isLoading: Boolean,
    error: String?,
    onLogin: (String, String, List<String>) -> Unit,
    onBack: () -> Unit,
) {
    // The current step follows from which of these are null: a set cls means the code step is
    // done, and a set child means a name was picked. code survives going back, so the class can be
    // looked up again without retyping.
    var code by remember { mutableStateOf("") }
    var cls by remember { mutableStateOf<KidsClass?>(null) }
    var child by remember { mutableStateOf<KidsChild?>(null) }
    var pictures by remember { mutableStateOf<List<String>>(emptyList()) }
    var message by remember { mutableStateOf<String?>(null) }
    val scope = rememberCoroutineScope()
    // A failed login clears the entered pictures.
    LaunchedEffect(error) {
        // The effect restarts only when error changes to a different value, and a change to null
        // leaves the pictures as they are.
        if (error != null) pictures = emptyList()
    }
    Column(
        modifier = Modifier.fillMaxSize().background(tc(0xFFF8FAFC))
            .windowInsetsPadding(WindowInsets.safeDrawing)
            .verticalScroll(rememberScrollState())
            .padding(20.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp),
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            TextButton(onClick = onBack) { Text(tr("← Zpět")) }
            Text(tr("Přihlášení pro malé děti"), color = slate900, fontSize = 22.sp, fontWeight = FontWeight.Bold)
        }
        // Copied into locals so the branches below can smart-cast them to non-null, because
        // delegated state properties cannot be smart cast.
        val kidsClass = cls
        val pickedChild = child
        when {
            kidsClass == null -> {
                Text(tr("Kód tvé třídy"), color = slate900, fontSize = 20.sp, fontWeight = FontWeight.Medium)
                Text(tr("Dostaneš ho od paní učitelky nebo pana učitele."), color = slate500)
                // Input keeps only digits, and at most six of them, so pasting "12a34567" leaves
                // "123456". The button below is enabled only when there are exactly six digits.
                OutlinedTextField(
                    value = code,
                    onValueChange = { code = it.filter(Char::isDigit).take(6) },
                    modifier = Modifier.fillMaxWidth(),
                    textStyle = LocalTextStyle.current.copy(
                        fontSize = 32.sp,
                        fontFamily = FontFamily.Monospace,
                        letterSpacing = 6.sp,
                        textAlign = TextAlign.Center,
                    ),
                    singleLine = true,
                )
                Button(
                    onClick = {
                        scope.launch {
                            try {
                                // On success, cls becomes non-null and the next recomposition
                                // shows the roster step. On failure the exception message is shown
                                // instead. If that message is null, message stays null and only
                                // the error passed in, if any, is displayed.
                                cls = api.kidsClass(code)
                                message = null
                            } catch (e: Exception) {
                                message = e.message
                            }
                        }
                    },
                    enabled = code.length == 6,
                    modifier = Modifier.fillMaxWidth().height(56.dp),
                ) { Text(tr("Najít třídu")) }
            }
            pickedChild == null -> {
                Text(
                    tr("Třída {1} – ťukni na sebe:", kidsClass.groupName),
                    color = slate900, fontSize = 18.sp,
                )
                // An empty roster still shows the back button below, so the child can try another
                // code.
                if (kidsClass.children.isEmpty()) {
                    Text(
                        tr("V této třídě zatím nikdo nemá obrázkové heslo. Požádej paní učitelku nebo rodiče."),
                        color = slate500,
                    )
                }
                // Three tiles per row, so seven children give rows of 3, 3 and 1.
                kidsClass.children.chunked(3).forEach { row ->
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.spacedBy(10.dp),
                    ) {
                        row.forEach { kid ->
                            Column(
                                modifier = Modifier.weight(1f)
                                    .background(tc(0xFFFFFFFF), RoundedCornerShape(16.dp))
                                    .border(2.dp, slate200, RoundedCornerShape(16.dp))
                                    .clickable {
                                        // Choosing a child starts the picture step from an empty
                                        // list and drops any earlier lookup message.
                                        child = kid
                                        pictures = emptyList()
                                        message = null
                                    }
                                    .padding(10.dp),
                                horizontalAlignment = Alignment.CenterHorizontally,
                            ) {
                                UserAvatar(kid.avatar, kid.name, api, 56.dp)
                                Text(
                                    kid.name,
                                    color = slate900,
                                    fontSize = 14.sp,
                                    textAlign = TextAlign.Center,
                                )
                            }
                        }
                        // Pads a short last row with weighted spacers. In the 3, 3, 1 example, the
                        // single tile keeps a third of the width instead of stretching across the
                        // row.
                        repeat(3 - row.size) { Spacer(Modifier.weight(1f)) }
                    }
                }
                // Only the class is cleared: child is already null in this step, and code is kept.
                TextButton(onClick = { cls = null; message = null }) { Text(tr("← Jiná třída")) }
            }
            else -> {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    UserAvatar(pickedChild.avatar, pickedChild.name, api, 44.dp)
                    Spacer(Modifier.width(10.dp))
                    Text(
                        tr("Ahoj, {1}! Ťukni na své {2} obrázky:", pickedChild.name, 3),
                        color = slate900, fontSize = 18.sp,
                    )
                }
                PictureSlots(pictures, true)
                // The keypad is disabled while isLoading is true. Taps are appended until the list
                // holds PICTURE_COUNT ids, and the tap that fills it calls onLogin at once with
                // the typed code, the child's id and the ids in tap order. Further taps are then
                // ignored until the list is cleared by Smazat, by going back to the names, or by a
                // new error.
                PictureKeypad(true, !isLoading) { picture ->
                    if (pictures.size < PICTURE_COUNT) {
                        pictures = pictures + picture
                        if (pictures.size == PICTURE_COUNT) onLogin(code, pickedChild.id, pictures)
                    }
                }
                if (isLoading) CircularProgressIndicator()
                Row {
                    TextButton(onClick = { pictures = emptyList() }) {
                        Text(tr("Smazat"))
                    }
                    Spacer(Modifier.weight(1f))
                    // Going back to the names also drops the entered pictures.
                    TextButton(onClick = { child = null; pictures = emptyList() }) {
                        Text(tr("← Zpět na jména"))
                    }
                }
            }
        }
        (message ?: error)?.let {
            // A local lookup message takes precedence over the error passed in. The banner is
            // drawn under whichever step is active.
            Text(
                it, color = rose600, fontWeight = FontWeight.Medium,
                textAlign = TextAlign.Center,
                modifier = Modifier.fillMaxWidth()
                    .background(tc(0xFFFFF1F2), RoundedCornerShape(12.dp)).padding(12.dp),
            )
        }
    }
}

// Sets a child's picture password: three pictures picked in the order the child will tap them.
@Composable
fun PicturePasswordSetter(api: ApiClient, childId: String, childName: String) {
  val scope = rememberCoroutineScope()
  // open controls whether the picker is shown and filled holds the order being composed. message
  // survives closing the picker, so the result stays visible.
  var open by remember { mutableStateOf(false) }
  var filled by remember { mutableStateOf<List<String>>(emptyList()) }
  var message by remember { mutableStateOf<UiMessage?>(null) }

  // A list sets the password and null removes it. State is reset only after setPicturePassword
  // returns, so a failure leaves the picker open with its pictures for another try. The try
  // expression yields whichever banner is assigned to message.
  fun save(pictures: List<String>?) {
    scope.launch {
      // On success, a list such as ["apple", "dog", "star"] is reported as 🍎 🐶 ⭐ so an adult can
      // pass it on.
      message = try {
        api.setPicturePassword(childId, pictures)
        filled = emptyList()
        open = false
        // Saving shows the pictures to pass on to the child; clearing says so.
        UiMessage(
          if (pictures != null) tr("Obrázkové heslo pro {1}: {2} – ukaž ho dítěti.", childName, pictures.joinToString(" ") { PICTURES[it] ?: "" })
          else tr("Obrázkové heslo zrušeno."),
          isError = false,
        )
      } catch (e: Exception) {
        // A fixed fallback text is used when the exception carries no message.
        UiMessage(e.message ?: tr("Uložení se nepovedlo."), isError = true)
      }
    }
  }

  Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
    // Opening or closing the picker always starts from an empty selection.
    OutlinedButton(
      onClick = {
        open = !open
        filled = emptyList()
      }
    ) { Text(tr("🖼️ Obrázkové heslo")) }
    if (open) {
      // Offered only while the picker is open; it calls save with null.
      TextButton(onClick = { save(null) }) {
        Text(tr("Zrušit heslo"))
      }
    }
  }
  if (open) {
    Text(
      tr("Vyber {1} obrázky v pořadí, ve kterém je bude dítě ťukat.", 3),
      color = Slate500, fontSize = 13.sp
    )
    PictureSlots(filled, false)
    // Taps past PICTURE_COUNT are dropped, and Uložit stays disabled until exactly that many are
    // chosen. Znovu restarts the selection.
    PictureKeypad(big = false) { key -> if (filled.size < PICTURE_COUNT) filled = filled + key }
    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
      Button(
        onClick = { save(filled) },
        enabled = filled.size == PICTURE_COUNT
      ) { Text(tr("Uložit")) }
      OutlinedButton(onClick = { filled = emptyList() }) { Text(tr("Znovu")) }
    }
  }
  MessageBanner(message)
}

// Shows a group's class code: loads it on demand, lets the user regenerate it,
// or generate one when the group has none yet.
@Composable
fun ClassCodeRow(api: ApiClient, groupId: String, groupName: String) {
    val scope = rememberCoroutineScope()
    // State is held as MutableState objects read through .value. loaded records whether a fetch
    // has succeeded, separately from the code itself.
    val code = remember { mutableStateOf<String?>(null) }
    val loaded = remember { mutableStateOf(false) }
    val message = remember { mutableStateOf<UiMessage?>(null) }
    Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        Text("$groupName:", fontWeight = FontWeight.Medium)
        val shownCode = code.value
        when {
            // Until a fetch succeeds, only the load button is offered. A failure keeps loaded
            // false, so the button stays available for a retry.
            !loaded.value -> TextButton(onClick = {
                scope.launch {
                    // Each request first clears the previous banner.
                    message.value = null
                    // A null code from the API is stored as the placeholder "—", so both loaded
                    // and code are set and the row moves on to the code display.
                    runCatching { api.classCode(groupId) ?: "—" }
                        .onSuccess { code.value = it; loaded.value = true }
                        .onFailure { message.value = UiMessage(friendlyError(it), isError = true) }
                }
            }) { Text(tr("Zobrazit kód třídy")) }
            shownCode != null -> {
                Text(shownCode, fontFamily = FontFamily.Monospace, color = Slate900, fontSize = 22.sp,
                    fontWeight = FontWeight.Bold, letterSpacing = 3.sp)
                TextButton(onClick = {
                    scope.launch {
                        message.value = null
                        // Regenerating replaces the shown code only on success. On failure the old
                        // code stays on screen and friendlyError's text appears below the row.
                        runCatching { api.newClassCode(groupId) }
                            .onSuccess { code.value = it }
                            .onFailure { message.value = UiMessage(friendlyError(it), isError = true) }
                    }
                }) { Text("↻") }
            }
            else -> Button(onClick = {
                scope.launch {
                    message.value = null
                    runCatching { api.newClassCode(groupId) }
                        .onSuccess { code.value = it }
                        .onFailure { message.value = UiMessage(friendlyError(it), isError = true) }
                }
            }) { Text(tr("Vytvořit kód třídy")) }
        }
    }
    MessageBanner(message.value)
}
