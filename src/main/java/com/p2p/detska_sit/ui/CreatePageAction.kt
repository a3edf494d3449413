package com.p2p.detska_sit.ui

import androidx.compose.runtime.MutableState
import com.p2p.detska_sit.api.ApiClient

// Создание страницы: при успехе сбрасываем поле ввода и открываем редактор
// по id новой страницы; при ошибке показываем сообщение.
internal suspend fun createPageAction(
    onEdit: (String) -> Unit,
    api: ApiClient,
    owner: String,
    current: MutableState<String>,
    newTitle: MutableState<String>,
    message: MutableState<UiMessage?>
) {
    val (createdId, error) = runAction(null) {
        createPage(api, owner, current, newTitle)
    }
    // A null id counts as failure and shows the paired error.
    if (createdId != null) {
        // Cleared only after success, so a failed create keeps the typed title for retry.
        newTitle.value = ""
        onEdit(createdId)
    } else {
        message.value = error
    }
}
