package com.p2p.detska_sit.ui

/**
 * Equality compares both iso and label.
 */
internal data class PickedReminder(val iso: String, val label: String)
