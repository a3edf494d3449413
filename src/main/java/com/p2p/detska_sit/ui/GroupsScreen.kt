/*
 * Shows the groups the current user belongs to: a single fetch through api.groups() fills the
 * state, and each group is drawn as a card with a summary line, an optional schedule, an optional
 * timetable grid and its member list. The group list has three states: null while loading, empty
 * when there are none, and filled otherwise. Any message from the fetch is shown in a banner above
 * the list. TimetableView lays a group's lessons out as a grid of day rows and period columns.
 */
package com.p2p.detska_sit.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.p2p.detska_sit.api.ApiClient
import com.p2p.detska_sit.api.DAY_NAMES
import com.p2p.detska_sit.api.GROUP_TYPE_LABELS
import com.p2p.detska_sit.api.Group
import com.p2p.detska_sit.api.Lesson
import com.p2p.detska_sit.i18n.tr

/**
 * The viewer's id, myId, is only used to tag their own row among the members; the api is also
 * passed to UserAvatar for each member.
 */
@Composable
fun GroupsScreen(api: ApiClient, myId: String) {
    // Null means the fetch has not finished yet, so it must stay separate from an empty list,
    // which means the user has no groups.
    var groups by remember { mutableStateOf<List<Group>?>(null) }
    var error by remember { mutableStateOf<UiMessage?>(null) }

    // With Unit as the key, this runs once when the screen enters composition and does not run
    // again when api or myId change.
    LaunchedEffect(Unit) {
        val (result, msg) = runAction(null) { api.groups() }
        // A null result becomes an empty list, so after the fetch ends the spinner always gives
        // way to either the empty text or the cards, with the message shown in the banner.
        groups = result ?: emptyList()
        error = msg
    }

    Column(
        Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp),
    ) {
        Text(tr("Moje skupiny"), color = Slate900, fontSize = 24.sp, fontWeight = FontWeight.Bold)

        Column(
            Modifier.fillMaxWidth().background(tc(0xFFEEF2FF), RoundedCornerShape(12.dp)).padding(16.dp),
        ) {
            Text(tr("Bezpečná zóna"), color = tc(0xFF312E81), fontWeight = FontWeight.SemiBold)
            Text(
                tr("Členy skupiny a jejich profily vidí jen ostatní členové té samé skupiny. Nikdo zvenku."),
                color = tc(0xFF4338CA),
                fontSize = 14.sp,
            )
        }

        MessageBanner(error)

        when {
            groups == null -> CircularProgressIndicator()
            // The !! is needed because a delegated var cannot be smart-cast; the null case is
            // handled by the branch above.
            groups!!.isEmpty() -> Text(
                tr("Zatím nejsi v žádné skupině. Do tříd a kroužků tě přidává škola."),
                color = Slate500,
            )
            else -> groups!!.forEach { g ->
                SectionCard(g.name) {
                    // Jeden kompaktní řádek s typem skupiny, kam patří,
                    // vedoucím a případným rolí.
                    val typeLabel = GROUP_TYPE_LABELS[g.type] ?: g.type
                    // For example, a CLASS group whose headTeacher is "Novák" passes that name to
                    // tr with the class-teacher "{1}" template, while other types use the leader
                    // template; a null headTeacher gives an empty suffix.
                    val headTeacherSuffix =
                        g.headTeacher?.let {
                            if (g.type == "CLASS") tr(" · třídní: {1}", it) else tr(" · vede: {1}", it)
                        } ?: ""
                    val myRoleSuffix =
                        if (g.myRole == "LEADER") tr(" · vedeš tuto skupinu") else ""
                    Text(
                        "$typeLabel · ${g.school.name}$headTeacherSuffix$myRoleSuffix",
                        color = Slate500,
                        fontSize = 14.sp,
                    )

                    g.schedule?.let {
                        Text("🕒 $it", color = Indigo600, fontSize = 14.sp)
                    }

                    if (g.timetable.isNotEmpty()) {
                        TimetableView(g.timetable)
                    }

                    // Each member row shows an avatar, a name line, a role line and an optional
                    // bio; the leader's role text replaces roleLabel.
                    g.members.forEach { m ->
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            UserAvatar(m.avatar, m.name, api, 40.dp)
                            Spacer(Modifier.width(12.dp))
                            Column {
                                // The crown marks a group leader, and the suffix marks the
                                // viewer's own entry by matching m.id against myId.
                                Text(
                                    m.name +
                                            (if (m.groupRole == "LEADER") " 👑" else "") +
                                            (if (m.id == myId) " (ty)" else ""),
                                    fontWeight = FontWeight.Medium,
                                )
                                Text(
                                    if (m.groupRole == "LEADER") tr("Vedoucí skupiny") else m.roleLabel,
                                    color = Slate500,
                                    fontSize = 12.sp,
                                )
                                m.bio?.let {
                                    Text(it, color = tc(0xFF475569), fontSize = 14.sp)
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}

@Composable
fun TimetableView(lessons: List<Lesson>) {
    // Only periods that appear in the data become columns, in ascending order. For example,
    // periods 3, 1 and 3 give the columns 1 and 3, with no empty column for 2.
    val periods = lessons.map { it.period }.distinct().sorted()
    Text(tr("Rozvrh hodin"), color = Slate900, fontSize = 14.sp, fontWeight = FontWeight.SemiBold)
    // Horizontal scroll is needed because each column is a fixed 110.dp wide, so a few periods can
    // already be wider than the screen.
    Column(Modifier.horizontalScroll(rememberScrollState()), verticalArrangement = Arrangement.spacedBy(4.dp)) {
        Row(horizontalArrangement = Arrangement.spacedBy(4.dp), verticalAlignment = Alignment.Top) {
            // Must equal the 32.dp day-name width below, or the period headers drift off their
            // columns.
            Spacer(Modifier.width(32.dp))
            periods.forEach { p -> Text("$p.", Modifier.width(110.dp), color = Slate500, fontSize = 12.sp) }
        }
        // Rows follow DAY_NAMES; index 0 matches lesson.day 1, so days are 1-based, and a lesson
        // whose day is beyond the list's size is never shown.
        DAY_NAMES.forEachIndexed { idx, dayName ->
            Row(horizontalArrangement = Arrangement.spacedBy(4.dp), verticalAlignment = Alignment.Top) {
                Text(dayName, Modifier.width(32.dp), color = Slate500, fontSize = 12.sp, fontWeight = FontWeight.SemiBold)
                periods.forEach { p ->
                    val lesson = lessons.firstOrNull { it.day == idx + 1 && it.period == p }
                    // Empty cells keep the same width and minimum height with a transparent
                    // background, so the columns stay lined up under the period headers.
                    Column(
                        Modifier
                            .width(110.dp)
                            .heightIn(min = 40.dp)
                            .background(
                                if (lesson != null) tc(0xFFEEF2FF) else Color.Transparent,
                                RoundedCornerShape(8.dp),
                            )
                            .padding(6.dp),
                    ) {
                        if (lesson != null) {
                            Text(lesson.subject, color = tc(0xFF312E81), fontSize = 12.sp, fontWeight = FontWeight.SemiBold)
                            // Teacher and room are joined after dropping nulls; when both are null
                            // the second line is left out.
                            val meta = listOfNotNull(lesson.teacher, lesson.room)
                            if (meta.isNotEmpty()) {
                                Text(meta.joinToString(" · "), color = Slate500, fontSize = 11.sp)
                            }
                        }
                    }
                }
            }
        }
    }
}
