package com.p2p.detska_sit.api

import kotlinx.serialization.Serializable

/** An image uploaded into a CMS page; [held] means it waits for moderation. */
@Serializable
data class CmsImageUploaded(val url: String, val held: Boolean = false)
