package com.p2p.detska_sit.i18n

/**
 * Jazyk aplikace: kód a zobrazovaný název.
 */
data class AppLocale(val code: String, val name: String)
