package com.p2p.detska_sit.ui

/**
 * Private to this file; equality compares both iso and label.
 */
private data class PickedReminder(val iso: String, val label: String)
