package com.p2p.detska_sit.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawing
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.LocalTextStyle
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.p2p.detska_sit.api.ApiClient
import com.p2p.detska_sit.api.KidsChild
import com.p2p.detska_sit.api.KidsClass
import com.p2p.detska_sit.i18n.tr
import kotlinx.coroutines.launch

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
    var code by remember { mutableStateOf("") }
    var cls by remember { mutableStateOf<KidsClass?>(null) }
    var child by remember { mutableStateOf<KidsChild?>(null) }
    var pictures by remember { mutableStateOf<List<String>>(emptyList()) }
    var message by remember { mutableStateOf<String?>(null) }
    val scope = rememberCoroutineScope()
    // A failed login clears the entered pictures.
    LaunchedEffect(error) {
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
        // Copying the delegated state into locals lets the branches below smart-cast them to
        // non-null, which the delegated vars themselves don't allow.
        val c = cls
        val ch = child
        when {
            c == null -> {
                Text(tr("Kód tvé třídy"), color = slate900, fontSize = 20.sp, fontWeight = FontWeight.Medium)
                Text(tr("Dostaneš ho od paní učitelky nebo pana učitele."), color = slate500)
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
                                // On failure the class stays null, so the code step remains on
                                // screen for another try.
                                cls = api.kidsClass(code)
                                message = null
                            } catch (e: Exception) {
                                // If the exception has no message, this stays null and any outside
                                // error shows instead.
                                message = e.message
                            }
                        }
                    },
                    enabled = code.length == 6,
                    modifier = Modifier.fillMaxWidth().height(56.dp),
                ) { Text(tr("Najít třídu")) }
            }
            ch == null -> {
                Text(
                    tr("Třída {1} – ťukni na sebe:", arrayOf(c.groupName)),
                    color = slate900, fontSize = 18.sp,
                )
                // With no children the grid below renders nothing, so this text is the only
                // content besides the back button.
                if (c.children.isEmpty()) {
                    Text(
                        tr("V této třídě zatím nikdo nemá obrázkové heslo. Požádej paní učitelku nebo rodiče."),
                        color = slate500,
                    )
                }
                c.children.chunked(3).forEach { row ->
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.spacedBy(10.dp),
                    ) {
                        row.forEach { k ->
                            Column(
                                modifier = Modifier.weight(1f)
                                    .background(tc(0xFFFFFFFF), RoundedCornerShape(16.dp))
                                    .border(2.dp, slate200, RoundedCornerShape(16.dp))
                                    .clickable {
                                        child = k
                                        // Picking a child starts a fresh attempt, so pictures or
                                        // errors from an earlier pick don't carry over.
                                        pictures = emptyList()
                                        message = null
                                    }
                                    .padding(10.dp),
                                horizontalAlignment = Alignment.CenterHorizontally,
                            ) {
                                UserAvatar(k.avatar, k.name, api, 56.dp)
                                Text(
                                    k.name,
                                    color = slate900,
                                    fontSize = 14.sp,
                                    textAlign = TextAlign.Center,
                                )
                            }
                        }
                        // Spacers pad a short last row so every card keeps one third of the width.
                        // For example, 7 children give rows of 3, 3 and 1, and the last row gets 2
                        // spacers.
                        repeat(3 - row.size) { Spacer(Modifier.weight(1f)) }
                    }
                }
                // The typed code is kept, so the child can fix a digit instead of retyping all
                // six.
                TextButton(onClick = { cls = null; message = null }) { Text(tr("← Jiná třída")) }
            }
            else -> {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    UserAvatar(ch.avatar, ch.name, api, 44.dp)
                    Spacer(Modifier.width(10.dp))
                    Text(
                        tr("Ahoj, {1}! Ťukni na své {2} obrázky:", arrayOf(ch.name, 3)),
                        color = slate900, fontSize = 18.sp,
                    )
                }
                PictureSlots(pictures, true)
                PictureKeypad(true, !isLoading) { picture ->
                    if (pictures.size < 3) {
                        pictures = pictures + picture
                        // Login fires on the third tap, with no separate confirm step. The code
                        // sent is the one that loaded this class, because the field is hidden
                        // while a class is chosen.
                        if (pictures.size == 3) onLogin(code, ch.id, pictures)
                    }
                }
                if (isLoading) CircularProgressIndicator()
                Row {
                    TextButton(onClick = { pictures = emptyList() }) {
                        Text(tr("Smazat"))
                    }
                    Spacer(Modifier.weight(1f))
                    // Pictures are cleared so a partial sequence isn't reused for another child.
                    TextButton(onClick = { child = null; pictures = emptyList() }) {
                        Text(tr("← Zpět na jména"))
                    }
                }
            }
        }
        (message ?: error)?.let {
            // A local message wins over the error passed in, and only one of them is shown.
            Text(
                it, color = rose600, fontWeight = FontWeight.Medium,
                textAlign = TextAlign.Center,
                modifier = Modifier.fillMaxWidth()
                    .background(tc(0xFFFFF1F2), RoundedCornerShape(12.dp)).padding(12.dp),
            )
        }
    }
}
