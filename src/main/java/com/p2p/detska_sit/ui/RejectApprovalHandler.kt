/*
 * Runs RejectApprovalAction through runAction with a translated success text and shows the message
 * from the second element of the returned pair.
 */
package com.p2p.detska_sit.ui

import androidx.compose.runtime.MutableState
import com.p2p.detska_sit.api.ApiClient
import com.p2p.detska_sit.api.Approval
import com.p2p.detska_sit.i18n.tr

class RejectApprovalHandler(
    private val api: ApiClient,
    private val approval: Approval,
    private val messageState: MutableState<UiMessage?>,
    private val reloadState: MutableState<Int>
) {

    suspend operator fun invoke() {
        val message = runAction(
            tr("Fotka zamítnuta."),
            RejectApprovalAction(api, approval)::invoke
        ).second
        messageState.value = message
        // Bumped after each attempt regardless of outcome, so observers of reloadState react to
        // failures as well as successes.
        reloadState.value = reloadState.value + 1
    }
}
