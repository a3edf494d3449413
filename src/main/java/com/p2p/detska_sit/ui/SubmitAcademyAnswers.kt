/*
 * Submits a lesson's answers, stores the result and message whatever the outcome, then increments
 * a reload counter.
 */
package com.p2p.detska_sit.ui

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList

import com.p2p.detska_sit.api.AcademyLesson
import com.p2p.detska_sit.api.AcademyResult
import com.p2p.detska_sit.api.ApiClient

suspend fun submitAcademyAnswers(
    api: ApiClient,
    lesson: AcademyLesson,
    answers: SnapshotStateList<Int?>,
    resultState: MutableState<AcademyResult?>,
    messageState: MutableState<UiMessage?>,
    reloadState: MutableState<Int>,
) {
    // Unanswered questions are sent as -1.
    val (next, msg) = runAction(null) {
        // For example, answers [2, null, 0] are sent as [2, -1, 0].
        api.academyAnswer(
            lesson.id,
            answers.map { it ?: -1 },
        )
    }
    // Unlike loading, both are set unconditionally, so a failed submit replaces any earlier
    // result.
    resultState.value = next
    messageState.value = msg
    // Bumped after every attempt, for example 3 becomes 4.
    reloadState.value = reloadState.value + 1
}
