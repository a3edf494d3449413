/*
 * Mirror of the approve action: calls decideApproval with the approval's user id and false.
 */
package com.p2p.detska_sit.ui

import com.p2p.detska_sit.api.ApiClient
import com.p2p.detska_sit.api.Approval

class RejectApprovalAction(
    private val api: ApiClient,
    private val approval: Approval
) {

    suspend operator fun invoke() {
        api.decideApproval(approval.user.id, false)
    }
}
