package com.p2p.detska_sit

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList

/**
 * Behaves like BackRefFirst: each call passes the same history and route state to navigateBack.
 */
internal class BackRefSecond(private val history: SnapshotStateList<Route>, private val routeState: MutableState<Route>) : () -> Unit { override fun invoke() = navigateBack(history, routeState) }
