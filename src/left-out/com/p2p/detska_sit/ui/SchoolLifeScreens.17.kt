/*
 * Callbacks for text fields and one toggle label, each passing its input on to another helper. The
 * screen-time callbacks replace one field of a ScreenTime rule through copy and hand the new rule,
 * with the shared state, to childControlsLambda5. The limit callback first cuts the text down to
 * at most four digits.
 */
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


private fun childControlsLambda13(
    passwordDelegate: MutableState<String>,
    it: String
) {
    // The typed text is passed on as it is, with no filtering, unlike the limit field.
    childControlsLambda2(passwordDelegate, it)
}

private fun childControlsLambda16(
    rule: ScreenTime,
    stDelegate: MutableState<ScreenTime?>,
    it: String
) {
    // copy keeps every other field of rule, so only weekday differs. The three callbacks below do
    // the same for weekend, bedtime and wakeup.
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
    // The query text is forwarded unchanged on every edit.
    auditScreenLambda8(queryDelegate, it)
}
