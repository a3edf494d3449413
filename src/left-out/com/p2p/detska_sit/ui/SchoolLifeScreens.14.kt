package com.p2p.detska_sit.ui

// Left out of the build: a never-set repeat of DAY_NAMES (SchoolLifeScreens.kt has the built one) and the
// list of helper names calendarScreenContent called, which now call selectPerson, PersonName, selectDay,
// DayLabel and CalendarEventCard; calendarScreenContent itself was merged into SchoolLifeScreens.kt.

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
