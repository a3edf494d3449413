/*
 * Loads a wall page: an id equal to childrenWall fetches children posts, any other id that group's
 * posts.
 */
package com.p2p.detska_sit.ui

import com.p2p.detska_sit.api.ApiClient
import com.p2p.detska_sit.api.WallPage

suspend fun loadWallPage(id: String, childrenWall: String, api: ApiClient): WallPage =
    if (id == childrenWall) api.childrenPosts() else api.groupPosts(id)
