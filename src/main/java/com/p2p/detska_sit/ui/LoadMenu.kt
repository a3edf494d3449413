package com.p2p.detska_sit.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.p2p.detska_sit.MenuSectionTitle
import com.p2p.detska_sit.NavItem
import com.p2p.detska_sit.api.ApiClient
import com.p2p.detska_sit.api.CmsMenuSection

// Загружает разделы меню CMS.
private suspend fun loadMenu(api: ApiClient): List<CmsMenuSection> = api.cmsMenu()

/** Right-hand column of very wide windows: the CMS menu sections with their page links; a click opens the page. */
@Composable
fun RightMenuColumn(api: ApiClient, onOpenPage: (String) -> Unit) {
    var sections by remember { mutableStateOf<List<CmsMenuSection>>(emptyList()) }
    // A failed load leaves the column empty.
    LaunchedEffect(api) { runCatching { loadMenu(api) }.onSuccess { sections = it } }
    // Same look as the left menu: section titles in caps, the links as menu rows.
    Column(
        Modifier.width(260.dp)
            .fillMaxHeight()
            .background(tc(0xFFFFFFFF))
            .verticalScroll(rememberScrollState())
            .padding(16.dp),
    ) {
        sections.forEach { section ->
            MenuSectionTitle(section.title)
            section.links.forEach { link -> NavItem(link.title, isSelected = false) { onOpenPage(link.id) } }
        }
    }
}
