package com.p2p.detska_sit.ui

// Left out of the build: an empty repeat of PICTURES (the full map is in src/main/java/…/ui/KidsLogin.kt);
// PictureSlots, the rest of this piece, was merged into KidsLogin.kt.

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/** Picture keys mapped to the text shown for them in a slot. */
private val PICTURES: LinkedHashMap<String, String> = linkedMapOf()
