package com.p2p.detska_sit.ui

// Left out of the build: a repeat of DAY_NAMES in SchoolLifeScreens.kt (which translates the names);
// the other members of this piece were merged into SchoolLifeScreens.kt.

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
