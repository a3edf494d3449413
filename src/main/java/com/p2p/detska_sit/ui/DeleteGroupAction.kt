/*
 * Deletes the given admin group through the API, using only its id.
 */
package com.p2p.detska_sit.ui

import com.p2p.detska_sit.api.AdminGroup
import com.p2p.detska_sit.api.ApiClient

internal suspend fun deleteGroupAction(api: ApiClient, group: AdminGroup) {
    api.deleteGroup(group.id)
}
