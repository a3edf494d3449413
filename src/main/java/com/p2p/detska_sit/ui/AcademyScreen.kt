/*
 * Renders the safety academy as a single screen whose state lives at the top level and is handed
 * down, so the loading and submitting helpers can write into it and trigger recomposition. The
 * overview is fetched whenever the reload counter changes. A row's button starts loadAcademyLesson
 * in the screen's coroutine scope. Once a lesson is set, the list gives way to LessonView. There
 * the quiz answers are collected, submitAcademyAnswers receives the result, message and reload
 * states, and clearing the lesson returns to the list.
 */
package com.p2p.detska_sit.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.p2p.detska_sit.api.AcademyLesson
import com.p2p.detska_sit.api.AcademyLessonRow
import com.p2p.detska_sit.api.AcademyOverview
import com.p2p.detska_sit.api.AcademyResult
import com.p2p.detska_sit.api.ApiClient
import com.p2p.detska_sit.i18n.tr
import kotlinx.coroutines.launch

// The safety academy: the lessons with progress, a lesson with its sections and quiz, and the result.
// In learning mode (pupils) the lessons follow one another; adults see them grouped by course.
@Composable
fun AcademyScreen(api: ApiClient, learning: Boolean) {
    val overview = remember { mutableStateOf<AcademyOverview?>(null) }
    val lesson = remember { mutableStateOf<AcademyLesson?>(null) }
    val result = remember { mutableStateOf<AcademyResult?>(null) }
    val message = remember { mutableStateOf<UiMessage?>(null) }
    // Its value is used only as a key: each change restarts the LaunchedEffect below and refetches
    // the overview.
    val reload = remember { mutableStateOf(0) }
    // Holds one slot per quiz question, with null for unanswered. LessonView writes it by question
    // index, so it must hold a slot for every question before the quiz is shown. It is filled
    // through loadAcademyLesson.
    val answers = remember { mutableStateListOf<Int?>() }
    val scope = rememberCoroutineScope()
    LaunchedEffect(reload.value) {
        // runAction yields a result and a message. On failure the previous overview stays and only
        // the banner changes. A success does not clear an older message.
        val (r, msg) = runAction(null) { api.academy() }
        if (r != null) overview.value = r else message.value = msg
    }
    Column(
        Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(14.dp),
    ) {
        MessageBanner(message.value)
        val open = lesson.value
        // While a lesson is open, the list is not composed at all. Going back clears the result
        // too, so the next lesson opened does not show the old evaluation.
        if (open != null) {
            TextButton(onClick = { lesson.value = null; result.value = null }) { Text(tr("‹ Zpět na lekce")) }
            LessonView(api, open, answers, result, message, reload)
            return@Column
        }
        Text(tr("🏆 Akademie bezpečí"), color = Slate900, fontSize = 24.sp, fontWeight = FontWeight.Bold)
        Text(
            if (learning) tr("Nauč se, jak se bezpečně pohybovat na internetu. Lekce jdou po sobě – každá trvá jen pár minut.")
            else tr("Krátké kurzy o bezpečí dětí na internetu – kyberšikana, pravidla doma, prevence ve škole. Lekce trvají jen pár minut."),
            color = Slate500,
        )
        // Until the overview arrives, only the heading and intro show; there is no spinner.
        val o = overview.value ?: return@Column
        if (learning) Text(tr("Tvůj pokrok: {1} z {2}", o.completed, o.total), color = Indigo600, fontWeight = FontWeight.Medium)
        // In learning mode all rows go into one null-keyed group, so no course heading appears and
        // the server order is kept. For adults, groupBy keeps courses in the order of their first
        // row.
        val groups = if (learning) mapOf<String?, List<AcademyLessonRow>>(null to o.lessons) else o.lessons.groupBy { it.course }
        groups.forEach { (course, rows) ->
            course?.let { Text(it, color = Slate900, fontSize = 18.sp, fontWeight = FontWeight.Bold) }
            rows.forEach { row ->
                LessonRow(row) { scope.launch { loadAcademyLesson(api, row, answers, result, message, lesson) } }
            }
        }
    }
}

@Composable
private fun LessonRow(row: AcademyLessonRow, onOpen: () -> Unit) {
    // Status strings decide the trailing control: "LOCKED" shows a padlock and no button, "DONE"
    // offers a repeat, and any other value offers a start.
    val locked = row.status == "LOCKED"
    Row(
        Modifier.fillMaxWidth().background(tc(0xFFFFFFFF), RoundedCornerShape(12.dp)).padding(14.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        Column(Modifier.weight(1f)) {
            Text(row.title, color = if (locked) Slate500 else Slate900, fontWeight = FontWeight.SemiBold)
            Text(tr("{1} · asi {2} minut", row.description, row.minutes), color = Slate500, fontSize = 13.sp)
            if (locked) Text(tr("Nejdřív dokonči předchozí lekci."), color = Slate500, fontSize = 13.sp)
        }
        when {
            locked -> Text("🔒", fontSize = 20.sp)
            // A missing score is shown as 0, e.g. "(0/5)" for a five-question lesson.
            row.status == "DONE" -> OutlinedButton(onClick = onOpen) { Text(tr("Zopakovat ({1}/{2})", row.score ?: 0, row.total)) }
            else -> Button(onClick = onOpen) { Text(tr("Spustit")) }
        }
    }
}

@Composable
private fun LessonView(
    api: ApiClient,
    lesson: AcademyLesson,
    answers: SnapshotStateList<Int?>,
    result: MutableState<AcademyResult?>,
    message: MutableState<UiMessage?>,
    reload: MutableState<Int>,
) {
    val scope = rememberCoroutineScope()
    Text(lesson.title, color = Slate900, fontSize = 24.sp, fontWeight = FontWeight.Bold)
    Text(tr("{1} · asi {2} minut", lesson.description, lesson.minutes), color = Slate500)
    lesson.sections.forEach { s ->
        SectionCard(s.heading) {
            Text(s.text, color = Slate900)
            s.tip?.let { Text("💡 $it", color = Indigo600, fontSize = 14.sp) }
        }
    }
    // A lesson without questions shows only its sections, with no quiz card and no submit button.
    if (lesson.quiz.isEmpty()) return
    // A non-null result means the quiz was evaluated. It disables the option rows and radios and
    // switches the button area to the verdict.
    val r = result.value
    SectionCard(tr("Krátký kvíz")) {
        lesson.quiz.forEachIndexed { qi, q ->
            Text("${qi + 1}. ${q.question}", color = Slate900, fontWeight = FontWeight.Medium)
            q.options.forEachIndexed { oi, option ->
                Row(
                    Modifier.fillMaxWidth().clickable(enabled = r == null) { answers[qi] = oi },
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    RadioButton(selected = answers.getOrNull(qi) == oi, onClick = { if (r == null) answers[qi] = oi })
                    Text(option, color = Slate900)
                }
            }
            // Feedback is matched to questions by index. For a wrong answer, the correct option's
            // text is looked up by correctIndex, and an index outside the options gives empty text
            // instead of failing.
            r?.results?.getOrNull(qi)?.let { a ->
                Text(
                    (if (a.correct) tr("✓ Správně. ") else "✗ ${q.options.getOrNull(a.correctIndex).orEmpty()}. ") + a.explanation,
                    color = if (a.correct) tc(0xFF047857) else Rose600, fontSize = 14.sp,
                )
            }
        }
        if (r == null) {
            Button(onClick = { scope.launch { submitAcademyAnswers(api, lesson, answers, result, message, reload) } }) { Text(tr("Vyhodnotit")) }
        } else {
            Text(
                if (r.passed) tr("🏆 Lekce splněna! {1} z {2} správně. Další lekce je odemčená.", r.score, r.total)
                else tr("{1} z {2} správně. Projdi si lekci ještě jednou.", r.score, r.total),
                color = if (r.passed) tc(0xFF047857) else Rose600, fontWeight = FontWeight.SemiBold,
            )
            // Retrying keeps the answer list at its size and nulls every slot, so the question
            // indices stay valid for the next attempt.
            if (!r.passed) Button(onClick = {
                result.value = null
                for (i in answers.indices) answers[i] = null
            }) { Text(tr("Zkusit znovu")) }
        }
    }
}
