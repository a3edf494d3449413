package com.p2p.detska_sit.ui

import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.p2p.detska_sit.api.ApiClient
import com.p2p.detska_sit.api.CalendarData
import com.p2p.detska_sit.i18n.tr
import kotlinx.coroutines.CoroutineScope

// The calendar screen's content: the person and day chips and the event cards.
// Helpers declared elsewhere in this file:
//   private fun calendarData(dataState: MutableState<CalendarData?>): CalendarData?
//   private fun calendarMessage(messageState: MutableState<UiMessage?>): UiMessage?
//   private fun selectedPerson(personState: MutableState<Int>): Int
//   private fun selectedDay(dayState: MutableState<Int?>): Int?
//   private fun personChipClick(i: Int, personState: MutableState<Int>): Unit
//   @Composable private fun personChipLabel(c: PersonCalendar): Unit
//   private fun dayChipClick(n: Int, dayState: MutableState<Int?>): Unit
//   @Composable private fun dayChipLabel(n: Int, d: CalendarData): Unit
//   @Composable private fun ColumnScope.eventCard(e: CalendarEvent, scope: CoroutineScope, api: ApiClient,
//       now: Boolean, messageState: MutableState<UiMessage?>, reloadState: MutableState<Int>): Unit
//   Card
private lateinit var DAY_NAMES: List<String>

@Composable
private fun ColumnScope.calendarScreenContent(
    messageState: MutableState<UiMessage?>,
    dataState: MutableState<CalendarData?>,
    personState: MutableState<Int>,
    dayState: MutableState<Int?>,
    scope: CoroutineScope,
    api: ApiClient,
    reloadState: MutableState<Int>,
) {
    Text(
        tr("Školní vyučování a kroužky. Během vyučování se žákům zeď a zprávy samy vypnou – pokud učitel nedá výjimku."),
        color = Slate500,
    )
    MessageBanner(calendarMessage(messageState))
    val data = calendarData(dataState)
    // Nothing below may read data until it has loaded, so the spinner ends this call.
    if (data == null) {
        CircularProgressIndicator()
        return
    }
    // With a single calendar there is nothing to pick, so the person chips are left out.
    if (data.calendars.size > 1) {
        Row(
            modifier = Modifier.horizontalScroll(rememberScrollState()),
            horizontalArrangement = Arrangement.spacedBy(6.dp),
        ) {
            data.calendars.forEachIndexed { index, person ->
                FilterChip(
                    selected = index == selectedPerson(personState),
                    onClick = { personChipClick(index, personState) },
                    label = { personChipLabel(person) },
                )
            }
        }
    }
    // getOrNull turns a person index past the end of the list into an empty schedule, avoiding a
    // crash.
    val events = data.calendars.getOrNull(selectedPerson(personState))?.events ?: emptyList()
    if (events.isEmpty()) {
        Text(
            tr("Rozvrh zatím nikdo nenahrál. Nahrává ho správce školy nebo třídní učitel."),
            color = Slate500,
        )
        return
    }
    // Weekend days are only offered when some event falls on them.
    val range = if (events.any { it.day >= 6 }) 1..7 else 1..5
    // Fallback order is the user's chosen day, then today if it lies in the offered range, else
    // day 1. On a Saturday (6) with range 1..5, day 1 is shown.
    val shown = selectedDay(dayState) ?: data.now.day.takeIf { it in range } ?: 1
    Row(
        modifier = Modifier.horizontalScroll(rememberScrollState()),
        horizontalArrangement = Arrangement.spacedBy(6.dp),
    ) {
        for (day in range) {
            FilterChip(
                selected = day == shown,
                onClick = { dayChipClick(day, dayState) },
                label = { dayChipLabel(day, data) },
            )
        }
    }
    // Days are numbered from 1, so day 1 reads index 0. DAY_NAMES must be assigned before this
    // runs, or reading it throws.
    Text(DAY_NAMES[shown - 1], color = Slate900, fontWeight = FontWeight.SemiBold)
    val today = events.filter { it.day == shown }
    if (today.isEmpty()) Text(tr("V tento den nic není."), color = Slate500)
    for (event in today) {
        // The end minute is exclusive. An event from 480 to 525 is current for minutes 480 through
        // 524, not at 525.
        val isCurrent =
            event.day == data.now.day && event.start <= data.now.minutes && data.now.minutes < event.end
        Card(isCurrent) { eventCard(event, scope, api, isCurrent, messageState, reloadState) }
    }
}
