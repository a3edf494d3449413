package com.p2p.detska_sit.ui

import androidx.compose.runtime.MutableState
import com.p2p.detska_sit.api.ApiClient

private suspend fun addSiteCategory(
    api: ApiClient,
    categoryName: String,
    newCategoryState: MutableState<String>,
) {
    // A throw here skips the clear below, so a failed add keeps the typed name.
    api.addCategory(categoryName)
    // Clear the input field once the category has been added
    newCategoryState.value = ""
}
