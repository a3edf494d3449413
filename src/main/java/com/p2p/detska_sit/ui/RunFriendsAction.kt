/*
 * Runs the given suspending action directly, with nothing around it.
 */
package com.p2p.detska_sit.ui

suspend fun runFriendsAction(action: suspend () -> Unit) {
    action()
}
