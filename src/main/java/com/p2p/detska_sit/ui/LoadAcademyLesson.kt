/*
 * Fetches the lesson for a chosen row and, on success, installs it, clears the previous result and
 * resets the answer slots, otherwise shows the returned message.
 */
package com.p2p.detska_sit.ui

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList

import com.p2p.detska_sit.api.AcademyLesson
import com.p2p.detska_sit.api.AcademyLessonRow
import com.p2p.detska_sit.api.AcademyResult
import com.p2p.detska_sit.api.ApiClient

suspend fun loadAcademyLesson(
    api: ApiClient,
    row: AcademyLessonRow,
    answers: SnapshotStateList<Int?>,
    resultState: MutableState<AcademyResult?>,
    messageState: MutableState<UiMessage?>,
    lessonState: MutableState<AcademyLesson?>,
) {
    // next is null when no lesson came back, and msg is then what gets shown.
    val (next, msg) = runAction(null) { api.academyLesson(row.id) }
    if (next != null) {
        lessonState.value = next
        // Drops the earlier quiz result so it isn't shown against the new lesson.
        resultState.value = null
        // One empty answer slot per quiz question.
        answers.clear()
        answers.addAll(next.quiz.map { null })
    } else {
        // On failure the lesson, result and answers keep their old values.
        messageState.value = msg
    }
}
