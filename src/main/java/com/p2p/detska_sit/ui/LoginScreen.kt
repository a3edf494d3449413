/*
 * Shows the sign-in form. The login and password text are kept in local state and passed to
 * onLogin when the button is tapped. The caller controls the outcome through busy and error, which
 * this screen only displays. A separate button hands off to onSwitchKids for the young children's
 * login.
 */
package com.p2p.detska_sit.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawing
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.p2p.detska_sit.AppLogo
import com.p2p.detska_sit.i18n.tr

// Sign-in with a login name or e-mail and a password; young children switch to the picture login.
@Composable
fun LoginScreen(
    busy: Boolean,
    error: String?,
    onLogin: (String, String) -> Unit,
    onSwitchKids: () -> Unit,
) {
    // Kept only here; the caller sees the values only through onLogin.
    var login by remember { mutableStateOf("") }
    var password by remember { mutableStateOf("") }
    // Insets padding comes before the scroll, so the scrolled area stays inside the safe drawing
    // region. The scroll keeps the form reachable when it is taller than the screen.
    Column(
        modifier = Modifier.fillMaxSize().background(tc(0xFFF8FAFC))
            .windowInsetsPadding(WindowInsets.safeDrawing)
            .verticalScroll(rememberScrollState())
            .padding(20.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(14.dp),
    ) {
        AppLogo(size = 96.dp)
        Text(tr("Vítej v Bezpečné síti"), color = slate900, fontSize = 24.sp, fontWeight = FontWeight.Bold)
        Text(tr("Přihlášení pro žáky, učitele a rodiče"), color = slate500)
        // widthIn(max = 420.dp) followed by fillMaxWidth fills a narrow screen but caps the form
        // at 420 dp on a wide one.
        Column(Modifier.widthIn(max = 420.dp).fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(12.dp)) {
            OutlinedTextField(
                value = login, onValueChange = { login = it }, singleLine = true,
                label = { Text(tr("E-mail nebo přihlašovací jméno")) },
                modifier = Modifier.fillMaxWidth(),
            )
            OutlinedTextField(
                value = password, onValueChange = { password = it }, singleLine = true,
                label = { Text(tr("Heslo")) },
                visualTransformation = PasswordVisualTransformation(),
                modifier = Modifier.fillMaxWidth(),
            )
            // Disabled while busy, so a second tap cannot send another login. The login must
            // contain a non-space character, while the password only has to be non-empty, so a
            // password of spaces is accepted.
            Button(
                onClick = { onLogin(login, password) },
                enabled = !busy && login.isNotBlank() && password.isNotEmpty(),
                modifier = Modifier.fillMaxWidth(),
            ) {
                // The spinner replaces the label while busy.
                if (busy) CircularProgressIndicator(Modifier.size(18.dp), strokeWidth = 2.dp)
                else Text(tr("Vstoupit do třídy"))
            }
            // The box appears whenever error is non-null; an empty string still draws an empty
            // box.
            error?.let {
                Text(
                    it, color = rose600, fontWeight = FontWeight.Medium,
                    textAlign = TextAlign.Center,
                    modifier = Modifier.fillMaxWidth()
                        .background(tc(0xFFFFF1F2), RoundedCornerShape(12.dp)).padding(12.dp),
                )
            }
            TextButton(onClick = onSwitchKids, modifier = Modifier.fillMaxWidth()) {
                Text(tr("🧒  Přihlášení pro malé děti"))
            }
        }
        // Account creation is not offered here; this line only points users elsewhere.
        Text(tr("Nemáš účet? Účty vytváří pouze škola."), color = slate500, fontSize = 13.sp)
    }
}
