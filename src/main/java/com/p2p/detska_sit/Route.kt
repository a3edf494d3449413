/*
 * A closed set of navigation destinations, where a menu page may carry a null id while every other
 * page needs one.
 */
package com.p2p.detska_sit

import com.p2p.detska_sit.ui.SettingsTab

sealed interface Route {
    data class Settings(val tab: SettingsTab) : Route
    data class MenuPage(val id: String?) : Route
    data class Page(val id: String) : Route
    data class EditPage(val id: String) : Route
}
