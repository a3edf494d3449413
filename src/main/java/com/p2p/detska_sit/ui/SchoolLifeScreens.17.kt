package com.p2p.detska_sit.ui

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import com.p2p.detska_sit.api.AnnouncementsData
import com.p2p.detska_sit.api.ApiClient
import com.p2p.detska_sit.api.AuditEntry
import com.p2p.detska_sit.api.ChildActivity
import com.p2p.detska_sit.api.ScreenTime
import com.p2p.detska_sit.i18n.tr
import kotlinx.coroutines.CoroutineScope

// Body of the announcements screen: intro text, then a spinner while loading,
// otherwise the composer card (when there are targets) and the list of announcements.
@Composable
private fun ColumnScope.announcementsScreenLambda19(
    dataDelegate: MutableState<AnnouncementsData?>,
    messageDelegate: MutableState<UiMessage?>,
    scope: CoroutineScope,
    api: ApiClient,
    targetDelegate: MutableState<String>,
    titleDelegate: MutableState<String>,
    bodyDelegate: MutableState<String>,
    reloadDelegate: MutableState<Boolean>
) {
    Text(tr("Zprávy od školy a učitelů. Vidí je žáci dané školy nebo třídy, jejich rodiče a učitelé."), color = Slate500)

    val d = announcementsScreenLambda1(dataDelegate)
    if (d == null) {
        // While data is still null, the banner stays above the spinner, so a message such as a
        // load failure is not hidden behind the loading state.
        MessageBanner(announcementsScreenLambda4(messageDelegate))
        CircularProgressIndicator()
    } else {
        // The composer appears only when there is at least one target to post to; with no targets
        // the list is still shown.
        if (d.targets.isNotEmpty()) {
            SectionCard(tr("Nové oznámení")) {
                announcementsScreenLambda19_1(scope, api, d, targetDelegate, titleDelegate, bodyDelegate, messageDelegate, reloadDelegate, this)
            }
        }

        MessageBanner(announcementsScreenLambda4(messageDelegate))

        // With no items, forEach draws nothing, so this placeholder is the only content after the
        // banner.
        if (d.items.isEmpty()) {
            Text(tr("Zatím žádná oznámení."), color = Slate500)
        }
        d.items.forEach { a ->
            Card {
                announcementsScreenLambda19_2_0(a, scope, api, messageDelegate, reloadDelegate, this)
            }
        }
    }
}

private fun childControlsLambda13(
    passwordDelegate: MutableState<String>,
    it: String
) {
    childControlsLambda2(passwordDelegate, it)
}

private fun childControlsLambda16(
    rule: ScreenTime,
    stDelegate: MutableState<ScreenTime?>,
    it: String
) {
    childControlsLambda5(
        stDelegate,
        rule.copy(weekday = it)
    )
}

private fun childControlsLambda17(
    rule: ScreenTime,
    stDelegate: MutableState<ScreenTime?>,
    it: String
) {
    childControlsLambda5(
        stDelegate,
        rule.copy(weekend = it)
    )
}

private fun childControlsLambda18(
    rule: ScreenTime,
    stDelegate: MutableState<ScreenTime?>,
    it: String
) {
    childControlsLambda5(
        stDelegate,
        rule.copy(bedtime = it)
    )
}

private fun childControlsLambda19(
    rule: ScreenTime,
    stDelegate: MutableState<ScreenTime?>,
    it: String
) {
    childControlsLambda5(
        stDelegate,
        rule.copy(wakeup = it)
    )
}

// Keeps only digits, at most four of them.
private fun childControlsLambda20(
    limitDelegate: MutableState<String>,
    v: String
) {
    // Digits are filtered before truncating, so "1a2b345" becomes "1234", not "12"; input with no
    // digits yields an empty string.
    childControlsLambda8(limitDelegate, v.filter { it.isDigit() }.take(4))
}

// Label of the show-all / show-less toggle button.
@Composable
private fun RowScope.childActivitySectionLambda12(
    d: ChildActivity,
    showAllDelegate: MutableState<Boolean>
) {
    val showAll = childActivitySectionLambda4(showAllDelegate)
    // The count is the total number of events, not how many are currently hidden.
    Text(
        if (showAll) tr("Zobrazit méně") else tr("Zobrazit vše ({1})", d.events.size),
    )
}

private fun auditScreenLambda10(
    queryDelegate: MutableState<String>,
    it: String
) {
    auditScreenLambda8(queryDelegate, it)
}

// Content of one audit entry card.
@Composable
private fun ColumnScope.auditScreenLambda10_2_0(
    e: AuditEntry
) {
    Text("${e.action} · ${e.label}", color = Slate900, fontSize = 14.sp, fontWeight = FontWeight.SemiBold)
    Text(e.summary, color = tc(0xFF334155), fontSize = 14.sp)
    Text(e.actor, color = Slate500, fontSize = 12.sp)
}
