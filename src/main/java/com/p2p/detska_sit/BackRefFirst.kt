package com.p2p.detska_sit

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList

/**
 * Back-navigation callback that passes the same history and route state to navigateBack on every call.
 */
internal class BackRefFirst(private val history: SnapshotStateList<Route>, private val routeState: MutableState<Route>) : () -> Unit { override fun invoke() = navigateBack(history, routeState) }
