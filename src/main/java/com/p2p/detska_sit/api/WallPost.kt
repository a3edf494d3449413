package com.p2p.detska_sit.api

import kotlinx.serialization.Serializable

/**
 * Only id, content, createdAt and author must be present when decoding; any other missing field
 * takes its default here.
 */
@Serializable
data class WallPost(
    val id: String,
    val content: String,
    val createdAt: String,
    // пояснение к посту, по умолчанию пустое
    val label: String = "",
    val author: MessagePerson,
    val group: WallGroupRef? = null,
    val mine: Boolean = false,
    val canDelete: Boolean = false,
    val reactions: List<ReactionSummary> = emptyList(),
    val comments: List<WallComment> = emptyList(),
    // можно ли текущему юзеру писать комментарии в этом посте
    val canComment: Boolean = false,
    val images: List<PostImage> = emptyList(),
    val preview: LinkPreview? = null,
    val documents: List<PostDocument> = emptyList()
)
