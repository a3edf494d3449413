package com.p2p.detska_sit.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.p2p.detska_sit.api.CalendarData
import com.p2p.detska_sit.api.CalendarEvent
import com.p2p.detska_sit.api.PersonCalendar
import com.p2p.detska_sit.i18n.tr

/**
 * Indexed by day number minus one, so day numbers run 1 to 7 starting at Pondělí; anything else
 * throws in DayLabel.
 */
private val DAY_NAMES = listOf(
    "Pondělí", "Úterý",
    "Středa", "Čtvrtek",
    "Pátek", "Sobota",
    "Neděle",
)

private fun selectPerson(i: Int, person: MutableState<Int>) {
    person.value = i
}

@Composable
private fun PersonName(c: PersonCalendar) = Text(c.name)

private fun selectDay(n: Int, day: MutableState<Int?>) {
    day.value = n
}

// Two-letter day abbreviation, marked when it is today
@Composable
private fun DayLabel(n: Int, d: CalendarData) =
    Text(DAY_NAMES[n - 1].take(2) + if (n == d.now.day) " •" else "")

/**
 * Names the action that flips allowActivity, so it offers cancelling when the exception is already
 * on.
 */
@Composable
private fun RowScope.AllowActivityLabel(e: CalendarEvent) =
    Text(if (e.allowActivity) tr("Zrušit výjimku")
         else tr("Povolit zeď a zprávy (výjimka)"))
