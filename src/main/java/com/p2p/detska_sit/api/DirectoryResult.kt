/*
 * One serializable page of directory items, with paging counts and regions defaulting to empty
 * when absent.
 */
package com.p2p.detska_sit.api

import kotlinx.serialization.Serializable

@Serializable
data class DirectoryResult(
    val items: List<DirectoryItem>,
    val total: Int,
    val page: Int,
    val pages: Int,
    val inSystemCount: Int,
    val regions: List<String> = emptyList()
)
