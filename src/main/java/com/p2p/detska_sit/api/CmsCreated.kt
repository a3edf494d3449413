package com.p2p.detska_sit.api

import kotlinx.serialization.Serializable

/** Ответ CMS на создание объекта (id). */
@Serializable
data class CmsCreated(val id: String)
