/*
 * Pairs an id with a WallComment, which must itself be serializable.
 */
package com.p2p.detska_sit.api

import kotlinx.serialization.Serializable

@Serializable
data class CommentAdded(val id: String, val comment: WallComment)
