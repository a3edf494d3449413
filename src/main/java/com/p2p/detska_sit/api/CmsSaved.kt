/*
 * Holds four string fields that kotlinx.serialization maps to same-named keys.
 */
package com.p2p.detska_sit.api

import kotlinx.serialization.Serializable

@Serializable
data class CmsSaved(val id: String, val slug: String, val content: String, val url: String)
