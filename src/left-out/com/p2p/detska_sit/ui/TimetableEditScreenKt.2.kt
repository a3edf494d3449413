package com.p2p.detska_sit.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import com.p2p.detska_sit.api.ApiClient
import com.p2p.detska_sit.api.TimetableDetail
import com.p2p.detska_sit.api.TimetableEntryRow
import com.p2p.detska_sit.api.TimetableOverview
import com.p2p.detska_sit.i18n.tr
import kotlinx.coroutines.CoroutineScope

// Left out of the build: a five-day repeat of DAYS (TimetableEditScreen.kt has the built, translated seven-day one);
// timetableSection and startEditingLesson were merged into TimetableEditScreen.kt.

/**
 * Index i shows entries whose day is i + 1, so Monday is day 1; entries with a day outside 1..5
 * are never listed.
 */
private val DAYS = listOf("Pondělí", "Úterý", "Středa", "Čtvrtek", "Pátek")
