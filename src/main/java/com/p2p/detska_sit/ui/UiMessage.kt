/*
 * Message text shown in the UI; isError marks a failure and defaults to false.
 */
package com.p2p.detska_sit.ui

data class UiMessage(val text: String, val isError: Boolean = false)
