package com.p2p.detska_sit.ui

import androidx.compose.ui.graphics.Color

/** Готовый аватар: эмодзи на цветном фоне с подписью. */
data class AvatarPreset(val emoji: String, val color: Color, val label: String)
