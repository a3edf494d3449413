package com.p2p.detska_sit.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.p2p.detska_sit.api.ApiClient
import com.p2p.detska_sit.api.Approval
import com.p2p.detska_sit.api.Profile
import com.p2p.detska_sit.api.PublicUser
import com.p2p.detska_sit.api.isStudentRole
import com.p2p.detska_sit.i18n.tr
import kotlinx.coroutines.launch

// Pupils and children the user looks after: photo approvals of their children, class codes of the
// classes they lead, and new text or picture passwords.
@Composable
fun StudentsScreen(profile: Profile, api: ApiClient) {
    val message = remember { mutableStateOf<UiMessage?>(null) }
    val reload = remember { mutableStateOf(0) }
    val approvals = remember { mutableStateOf<List<Approval>>(emptyList()) }
    // The user's own children, then the pupils of the groups they lead, each with the line under the name.
    val pupils = remember { mutableStateOf(profile.children.map { it to tr("Moje dítě") }) }

    LaunchedEffect(reload.value) {
        if (profile.children.isNotEmpty()) {
            val (list, msg) = runAction(null) { api.approvals() }
            if (msg != null) message.value = msg
            list?.let { approvals.value = it }
        }
    }
    LaunchedEffect(Unit) {
        if (!profile.leadsGroup) return@LaunchedEffect
        val (groups, msg) = runAction(null) { api.groups() }
        if (msg != null) message.value = msg
        val led = groups.orEmpty().filter { it.myRole == "LEADER" }.flatMap { g ->
            g.members.filter { isStudentRole(it.role) }.map { PublicUser(it.id, it.name, it.role, it.roleLabel, it.bio, it.avatar) to g.name }
        }
        pupils.value = (pupils.value + led).distinctBy { it.first.id }
    }

    Column(
        Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp),
    ) {
        Text(if (profile.leadsGroup) tr("Žáci – hesla a fotky") else tr("Schvalování fotek"), color = Slate900, fontSize = 24.sp, fontWeight = FontWeight.Bold)
        MessageBanner(message.value)
        if (profile.children.isNotEmpty()) {
            SectionCard(tr("Schvalování fotek")) {
                if (approvals.value.isEmpty()) Text(tr("Žádná fotka nečeká na schválení."), color = Slate500)
                approvals.value.forEach { a -> ApprovalRow(a, api, message, reload) }
            }
        }
        if (profile.leadsGroup) {
            SectionCard(tr("Kódy tříd pro malé děti")) {
                Text(tr("Malé děti se přihlásí kódem třídy, ťuknou na svůj obrázek a zadají obrázkové heslo. Kód nesdílej mimo třídu."), color = Slate500, fontSize = 14.sp)
                profile.memberships.filter { it.role == "LEADER" }.forEach { m -> ClassCodeRow(api, m.groupId, m.groupName) }
            }
        }
        SectionCard(tr("Hesla dětí")) {
            Text(tr("Dítěti, které zapomnělo heslo, můžeš nastavit nové. Nejmladší děti (6–9 let) si heslo samy měnit nemohou – nastav jim obrázkové heslo."), color = Slate500, fontSize = 14.sp)
            if (!profile.canManageChildren) Text(tr("Nemáš žádné děti ke správě."), color = Slate500)
            pupils.value.forEach { (child, line) -> ChildPasswordRow(child, line, api, message) }
        }
    }
}

@Composable
private fun ApprovalRow(approval: Approval, api: ApiClient, message: MutableState<UiMessage?>, reload: MutableState<Int>) {
    val scope = rememberCoroutineScope()
    Row(verticalAlignment = Alignment.CenterVertically) {
        PrivatePhoto(approval.pendingPhotoUrl, api, 64.dp, approval.user.name) { UserAvatar(approval.user.avatar, approval.user.name, api, 64.dp) }
        Spacer(Modifier.width(12.dp))
        Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
            Text(tr("Nová fotka: {1}", approval.user.name), fontWeight = FontWeight.Medium)
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                Button(onClick = { scope.launch { ApproveApprovalHandler(api, approval, message, reload)() } }) { Text(tr("Schválit")) }
                OutlinedButton(onClick = { scope.launch { RejectApprovalHandler(api, approval, message, reload)() } }) { Text(tr("Zamítnout")) }
            }
        }
    }
}

@Composable
private fun ChildPasswordRow(child: PublicUser, line: String, api: ApiClient, message: MutableState<UiMessage?>) {
    val scope = rememberCoroutineScope()
    val open = remember { mutableStateOf(false) }
    val password = remember { mutableStateOf("") }
    Row(verticalAlignment = Alignment.CenterVertically) {
        UserAvatar(child.avatar, child.name, api, 40.dp)
        Spacer(Modifier.width(12.dp))
        Column(Modifier.weight(1f)) {
            Text(child.name, fontWeight = FontWeight.Medium)
            Text(line, color = Slate500, fontSize = 12.sp)
        }
        TextButton(onClick = { open.value = !open.value }) { Text(tr("Nastavit heslo")) }
    }
    if (open.value) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            OutlinedTextField(password.value, { password.value = it }, Modifier.weight(1f), label = { Text(tr("Nové heslo (8+ znaků)")) }, singleLine = true)
            Spacer(Modifier.width(8.dp))
            // Enabled from 8 characters, the server's minimum.
            Button(onClick = { scope.launch { ChildPasswordSaver(api, child, password, message, open)() } }, enabled = password.value.length >= 8) {
                Text(tr("Nastavit"))
            }
        }
    }
    if (child.role == "STUDENT_A") PicturePasswordSetter(api, child.id, child.name)
}
