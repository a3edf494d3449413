package com.p2p.detska_sit.api

import kotlinx.serialization.Serializable

/** Аватар: пресет или ссылка на фото. */
@Serializable
data class AvatarDto(
    val preset: String? = null,
    val photoUrl: String? = null,
)
