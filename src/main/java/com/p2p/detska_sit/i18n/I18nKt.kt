@file:JvmName("I18nKt")

package com.p2p.detska_sit.i18n

/**
 * Dostupné jazyky aplikace.
 *
 * CS NEPOTŘEBUJE slovník — je to zdrojový jazyk, `tr()` vrací vstupní řetězec.
 */
val APP_LOCALES: List<AppLocale> = listOf(
    AppLocale("cs", "Čeština"),
    AppLocale("sk", "Slovenčina"),
    AppLocale("pl", "Polski"),
    AppLocale("de", "Deutsch"),
    AppLocale("en", "English"),
    AppLocale("fr", "Français"),
    AppLocale("it", "Italiano"),
    AppLocale("es", "Español"),
    AppLocale("pt", "Português"),
    AppLocale("hu", "Magyar"),
    AppLocale("nb", "Norsk"),
    AppLocale("da", "Dansk"),
    AppLocale("nl", "Nederlands"),
    AppLocale("sv", "Svenska"),
    AppLocale("fi", "Suomi"),
    AppLocale("et", "Eesti"),
    AppLocale("lv", "Latviešu"),
    AppLocale("lt", "Lietuvių"),
    AppLocale("sl", "Slovenščina"),
    AppLocale("hr", "Hrvatski"),
    AppLocale("ro", "Română"),
    AppLocale("bg", "Български"),
    AppLocale("el", "Ελληνικά"),
    AppLocale("mt", "Malti"),
    AppLocale("ga", "Gaeilge"),
    AppLocale("uk", "Українська"),
)

/**
 * Přeložit cs řetězec do aktivního jazyka. Chybí-li ve slovníku, vrací cs.
 * Argumenty nahrazují zástupce {1}, {2}, … Volá se přímo z UI — čtení
 * `I18n.locale` při kompozici zaregistruje změnu jazyka jako invalidaci překreslení.
 */
fun tr(cs: String, vararg args: Any): String {
    val dict = I18n.dictionary
    // Only the locale read registers with Compose, because dictionary is a plain field. For cs the
    // dictionary is never consulted.
    val s = if (I18n.locale == "cs") cs else (dict[cs] ?: cs)
    if (args.isEmpty()) return s
    var out = s
    // Placeholders are replaced everywhere, in argument order, so an argument containing "{2}" is
    // itself replaced later. For example, tr("{1} a {2}", "x", 5) gives "x a 5".
    args.forEachIndexed { i, a -> out = out.replace("{${i + 1}}", a.toString()) }
    return out
}

/**
 * Pomocník pro sestavení slovníku jazyka: [cs, překlad, cs, překlad, …] → mapa.
 */
fun pairs(vararg texts: String): Map<String, String> {
    val m = HashMap<String, String>(texts.size)
    var i = 0
    // An odd trailing text without a translation is dropped. A repeated cs key keeps the later
    // translation.
    while (i < texts.size - 1) { m[texts[i]] = texts[i + 1]; i += 2 }
    return m
}
