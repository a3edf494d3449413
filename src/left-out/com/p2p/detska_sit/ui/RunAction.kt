/*
 * Invokes the given suspending action directly and adds nothing around it.
 */
package com.p2p.detska_sit.ui

private suspend fun runAction(action: suspend () -> Unit) {
    action()
}
