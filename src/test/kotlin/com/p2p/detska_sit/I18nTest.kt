/*
 * Checks the global I18n object: choosing a locale, falling back when a key or a translation is
 * missing, and filling numbered placeholders. Each test changes shared state that persists across
 * tests, so it is reset afterwards.
 */
package com.p2p.detska_sit

import com.p2p.detska_sit.i18n.I18n
import com.p2p.detska_sit.i18n.tr
import org.junit.After
import org.junit.Test
import kotlin.test.assertEquals
import kotlin.test.assertTrue

class I18nTest {
    /**
     * I18n keeps its locale globally, so every test puts it back to Czech. Otherwise later tests
     * would inherit another language.
     */
    @After fun backToCzech() = I18n.select("cs", null)

    @Test
    fun theFiveNewLanguagesTranslateAndFallBackToCzech() {
        // A null entry leaves the translated text unpinned; for those codes the test only requires
        // that the Czech key was translated into something else.
        val expected = mapOf("da" to "Indstillinger", "sl" to null, "bg" to null, "el" to null, "uk" to "Налаштування")
        for ((code, settings) in expected) {
            I18n.select(code, null)
            assertEquals(code, I18n.locale)
            if (settings != null) assertEquals(settings, tr("Nastavení"))
            else assertTrue(tr("Nastavení") != "Nastavení", code)
            // A key with no entry in any table comes back unchanged.
            assertEquals("Žádný takový klíč", tr("Žádný takový klíč"))
        }
    }

    @Test
    fun selectPrefersTheAccountThenTheDeviceAndMapsNorwegian() {
        // With no account locale, the device locale is used, and nn maps to nb. An account locale
        // that is set wins over the device. An unsupported account code such as xx falls to cs,
        // not to the device's fr.
        I18n.select(null, "nn")
        assertEquals("nb", I18n.locale)
        I18n.select("de", "fr")
        assertEquals("de", I18n.locale)
        I18n.select("xx", "fr")
        assertEquals("cs", I18n.locale)
        // The numbered placeholders take the extra arguments in order: {1} becomes 5 and {2}
        // becomes 7.
        assertEquals("Chyba 5 z 7", tr("Chyba {1} z {2}", 5, 7))
    }
}
