/*
 * Settings tabs, each with a translated label computed once when the enum initializes.
 */
package com.p2p.detska_sit.ui

import com.p2p.detska_sit.i18n.tr

enum class SettingsTab(val label: String) {
    Profile(tr("Profil")),
    Security(tr("Heslo")),
    Privacy(tr("Soukromí")),
}
