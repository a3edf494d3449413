/*
 * Runs the given suspending action directly, adding no dispatching or error handling.
 */
package com.p2p.detska_sit.ui

private suspend fun act(action: suspend () -> Unit) {
    action()
}
