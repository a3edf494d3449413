package com.p2p.detska_sit.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.material3.Button
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.p2p.detska_sit.api.ApiClient
import com.p2p.detska_sit.i18n.tr
import kotlinx.coroutines.launch

// Sets a child's picture password: three pictures picked in the order the child will tap them.
@Composable
fun PicturePasswordSetter(api: ApiClient, childId: String, childName: String) {
  val scope = rememberCoroutineScope()
  var open by remember { mutableStateOf(false) }
  var filled by remember { mutableStateOf<List<String>>(emptyList()) }
  var message by remember { mutableStateOf<UiMessage?>(null) }

  fun save(pictures: List<String>?) {
    scope.launch {
      // On failure the picks and the open panel stay as they were, so saving can be retried
      // without picking again.
      message = try {
        api.setPicturePassword(childId, pictures)
        filled = emptyList()
        open = false
        UiMessage(tr("Obrázkové heslo pro {1} je uložené.", childName), isError = false)
      } catch (e: Exception) {
        UiMessage(e.message ?: tr("Uložení se nepovedlo."), isError = true)
      }
    }
  }

  Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
    // Toggling also clears the picks, so reopening always starts empty.
    OutlinedButton(
      onClick = {
        open = !open
        filled = emptyList()
      }
    ) { Text("🎨") }
    if (open) {
      // This button sends null instead of the picked list, whatever the current number of picks,
      // so it never waits for three pictures.
      TextButton(onClick = { save(null) }) {
        Text(tr("Uložit"))
      }
    }
  }
  if (open) {
    Text(
      tr("Vyber {1} obrázky v pořadí, ve kterém je bude dítě ťukat.", 3),
      color = Slate500, fontSize = 13.sp
    )
    PictureSlots(filled, false)
    // Taps after the third are ignored, so the list never holds more than three pictures.
    PictureKeypad(big = false) { key -> if (filled.size < 3) filled = filled + key }
    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
      Button(
        onClick = { save(filled) },
        enabled = filled.size == 3
      ) { Text(tr("Uložit")) }
      OutlinedButton(onClick = { filled = emptyList() }) { Text(tr("Smazat")) }
    }
  }
  MessageBanner(message)
}
