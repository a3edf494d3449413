package com.p2p.detska_sit.i18n

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

/**
 * Stav překladů.
 *  - `cs` je základní (každý řetězec v UI je česky, klíč = jeho cs hodnota);
 *  - aktivní jazyk nese `locale` a `dictionary` (mapa cs → přeložený text).
 *    Protože `locale` je `mutableStateOf`, ke kterému `tr()` při kompozici čte,
 *    změna jazyka vynutí překreslení.
 */
object I18n {

    /** Aktivní jazyk. */
    var locale: String by mutableStateOf("cs")
        private set

    internal var dictionary: Map<String, String> = emptyMap()
        private set

    /**
     * Vybrat jazyk kaskádou:
     *   1) jazyk účtu má přednost;
     *   2) není-li, použije se jazyk zařízení;
     *   3) neznámý kód → cs; cs je bez slovníku.
     *
     * @param account jazyk z účtu
     * @param device  jazyk zařízení (kód; u norštiny `no`/`nn` → `nb`)
     */
    fun select(account: String?, device: String?) {
        // `no`/`nn` nemají vlastní slovník → převedu na bokmål `nb`.
        val deviceNorm = device?.lowercase()?.let { if (it == "no" || it == "nn") "nb" else it }
        // An account code missing from APP_LOCALES gives cs and does not fall back to the device
        // language. The account code is also not lowercased.
        val wanted = account ?: deviceNorm
        val code = APP_LOCALES.firstOrNull { it.code == wanted }?.code ?: "cs"
        // Nic neměnit, je-li jazyk stejný a slovník mu odpovídá (cs = prázdný).
        if (code == locale && dictionary.isNotEmpty() == (code != "cs")) return
        // The dictionary is assigned before locale, so the recomposition triggered by the locale
        // write already reads the matching dictionary.
        dictionary = if (code == "cs") emptyMap() else dictionaryFor(code)
        locale = code
    }
}
