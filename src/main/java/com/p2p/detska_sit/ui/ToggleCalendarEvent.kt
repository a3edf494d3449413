/*
 * Inverts an event's allowActivity flag through the API, shows the outcome, and bumps the reload
 * counter only when the result is non-null.
 */
package com.p2p.detska_sit.ui

import androidx.compose.runtime.MutableState
import com.p2p.detska_sit.api.ApiClient
import com.p2p.detska_sit.api.CalendarEvent
import com.p2p.detska_sit.i18n.tr

// Přepne, zda během události kalendáře zůstane zeď a zprávy zapnuté
suspend fun toggleCalendarEvent(
    event: CalendarEvent,
    api: ApiClient,
    message: MutableState<UiMessage?>,
    reload: MutableState<Int>,
) {
    // The text describes the state after the flip, so a currently false flag gets the "stays on"
    // wording.
    val ok = if (!event.allowActivity) tr("Během hodiny {1} zůstane zeď a zprávy zapnuté.", event.title)
             else tr("Během hodiny {1} se zeď a zprávy zase vypnou.", event.title)
    val (r, msg) = runAction(ok) { api.setCalendarEventActivity(event.id, !event.allowActivity) }
    message.value = msg
    if (r != null) reload.value++
}
