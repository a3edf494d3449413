package com.p2p.detska_sit

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList

/**
 * Back-navigation callback that passes the same history and route state to appBack on every call.
 */
internal class BackRefFirst(private val history: SnapshotStateList<Route>, private val routeDelegate: MutableState<Route>) : () -> Unit { override fun invoke() = navigateBack(history, routeDelegate) }
