/*
 * Saves a child's daily screen-time limit typed as text, shows the outcome message, and only on a
 * non-null result stores the returned rule and rewrites the field from it.
 */
package com.p2p.detska_sit.ui

import androidx.compose.runtime.MutableState
import com.p2p.detska_sit.api.ApiClient
import com.p2p.detska_sit.api.ScreenTime
import com.p2p.detska_sit.i18n.tr

// Rodič u dítěte uloží denní limit doby používání
suspend fun saveChildRule(
    api: ApiClient,
    childId: String,
    rule: ScreenTime,
    limit: MutableState<String>,
    message: MutableState<UiMessage?>,
    screenTime: MutableState<ScreenTime?>,
) {
    val (r, msg) = runAction(tr("Doba používání je uložená.")) {
        // Empty or non-numeric text, such as "abc", becomes a null limit.
        api.saveScreenTime(childId, rule.copy(dailyLimitMin = limit.value.toIntOrNull()))
    }
    message.value = msg
    if (r != null) {
        screenTime.value = r
        limit.value = r.dailyLimitMin?.toString() ?: ""
    }
}
