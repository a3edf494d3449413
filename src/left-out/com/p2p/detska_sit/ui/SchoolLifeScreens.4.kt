/*
 * Fetches the calendar into local Compose state and passes it, along with action callbacks, to
 * CalendarTimetable. Each create, update, delete or recurring delete runs on the remembered
 * coroutine scope and reports back through onDone. On success it sets a success message and bumps
 * reload, which re-runs the fetch effect. Errors from any call go into the shared message state.
 */
package com.p2p.detska_sit.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import com.p2p.detska_sit.api.ApiClient
import com.p2p.detska_sit.api.CalendarData
import com.p2p.detska_sit.i18n.tr
import kotlinx.coroutines.launch

/**
 * Timetable screen. Loads the calendar whenever [reload] changes and shows it
 * inside [Screen].
 */
@Composable
fun CalendarScreen(api: ApiClient) {
    // Stays null until the first fetch succeeds, and later fetches only replace it. So reloading
    // below is true only before that first result, and stays true if the first fetch fails.
    var data by remember { mutableStateOf<CalendarData?>(null) }
    var message by remember { mutableStateOf<UiMessage?>(null) }
    // A counter whose only job is to key the LaunchedEffect; incrementing it, e.g. from 0 to 1,
    // restarts the fetch.
    var reload by remember { mutableStateOf(0) }
    // The selected person index and chosen date are held here, apart from data, so they survive
    // every refetch.
    var person by remember { mutableStateOf(0) }
    var day by remember { mutableStateOf<java.time.LocalDate?>(null) }
    // Coroutines launched on this scope are tied to this composition and are cancelled when the
    // screen leaves it.
    val scope = rememberCoroutineScope()
    LaunchedEffect(reload) {
        val (result, err) = runAction(null) { api.calendar() }
        result?.let { data = it }
        // A successful fetch does not clear message, so an earlier message stays shown after a
        // clean reload.
        err?.let { message = it }
    }
    Screen(tr("Rozvrh")) {
        CalendarTimetable(
            calendar = data,
            message = message,
            reloading = data == null,
            person = person,
            selectPerson = { p -> person = p },
            selectedDate = day,
            selectDate = { d -> day = d },
            createEvent = { body, month, dayOfMonth, year, onDone ->
                scope.launch {
                    val (created, err) = runAction(null) {
                        api.createCalendarEvent(body, month, dayOfMonth, year)
                    }
                    // Creation is judged by a non-null result, while the other actions test err. A
                    // null result with no error calls onDone(false) and leaves message as it was.
                    if (created != null) {
                        message = positive(tr("Událost přidaná."))
                        onDone(true)
                        reload++
                    } else {
                        err?.let { message = it }
                        onDone(false)
                    }
                }
            },
            updateEvent = { eventId, body, onDone ->
                scope.launch {
                    val (_, err) = runAction(null) { api.updateCalendarEvent(eventId, body) }
                    if (err == null) {
                        message = positive(tr("Událost uložená."))
                        // onDone runs before reload++, so the caller learns of success before the
                        // refetch starts.
                        onDone(true)
                        reload++
                    } else {
                        message = err
                        onDone(false)
                    }
                }
            },
            deleteEvent = { eventId, onDone ->
                scope.launch {
                    val (_, err) = runAction(null) { api.deleteCalendarEvent(eventId) }
                    if (err == null) {
                        message = positive(tr("Událost smazaná."))
                        onDone(true)
                        reload++
                    } else {
                        message = err
                        onDone(false)
                    }
                }
            },
            deleteRecurring = { eventId, mode, onDone ->
                scope.launch {
                    // Sends the mode's wire value rather than the mode object itself.
                    val (_, err) = runAction(null) { api.deleteCalendarRecurringScope(eventId, mode.wire) }
                    if (err == null) {
                        message = positive(tr("Smazáno."))
                        onDone(true)
                        reload++
                    } else {
                        message = err
                        onDone(false)
                    }
                }
            }
        )
    }
}
