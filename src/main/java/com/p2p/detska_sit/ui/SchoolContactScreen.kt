package com.p2p.detska_sit.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.p2p.detska_sit.api.ApiClient
import com.p2p.detska_sit.api.HelpContact
import com.p2p.detska_sit.api.SchoolContact
import com.p2p.detska_sit.i18n.tr

// A parent's contacts at the schools of their children: teachers, admins and help contacts.
@Composable
fun SchoolContactScreen(api: ApiClient) {
    var schools by remember { mutableStateOf<List<SchoolContact>?>(null) }
    var message by remember { mutableStateOf<UiMessage?>(null) }
    LaunchedEffect(Unit) {
        val (r, msg) = runAction(null) { loadSchoolContacts(api) }
        schools = r ?: emptyList()
        message = msg
    }
    Column(
        Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(14.dp),
    ) {
        Text(tr("Kontakt na školu"), color = Slate900, fontSize = 24.sp, fontWeight = FontWeight.Bold)
        Text(tr("Na koho se obrátit, když dítě potřebuje pomoc"), color = Slate500)
        MessageBanner(message)
        val list = schools ?: return@Column
        if (list.isEmpty() && message == null) Text(tr("Tvoje děti zatím nejsou v žádné škole."), color = Slate500)
        list.forEach { s ->
            SectionCard(s.schoolName) {
                if (s.teachers.isNotEmpty()) Text(tr("Učitelé"), color = Slate500, fontSize = 13.sp, fontWeight = FontWeight.SemiBold)
                s.teachers.forEach { t ->
                    Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                        UserAvatar(t.avatar, t.name, api, 36.dp)
                        Column {
                            Text(t.name + " · " + t.roleLabel, color = Slate900, fontWeight = FontWeight.Medium)
                            if (t.groups.isNotEmpty()) Text(t.groups.joinToString(", "), color = Slate500, fontSize = 13.sp)
                            t.email?.let { Text(it, color = Indigo600, fontSize = 13.sp) }
                        }
                    }
                }
                if (s.admins.isNotEmpty()) Text(tr("Správci školy"), color = Slate500, fontSize = 13.sp, fontWeight = FontWeight.SemiBold)
                s.admins.forEach { a -> Text(a.name + (a.email?.let { " · $it" } ?: ""), color = Slate900) }
                if (s.contacts.isNotEmpty()) Text(tr("Pomoc a kontakty"), color = Slate500, fontSize = 13.sp, fontWeight = FontWeight.SemiBold)
                s.contacts.forEach { HelpContactLines(it) }
            }
        }
    }
}

/** A help contact: function and name, then phone, e-mail and note where given. */
@Composable
internal fun HelpContactLines(contact: HelpContact) {
    Column {
        Text(contact.title + " – " + contact.name, color = Slate900, fontWeight = FontWeight.Medium)
        listOfNotNull(contact.phone, contact.email).takeIf { it.isNotEmpty() }?.let { Text(it.joinToString(" · "), color = Indigo600, fontSize = 13.sp) }
        contact.note?.let { Text(it, color = Slate500, fontSize = 13.sp) }
    }
}
