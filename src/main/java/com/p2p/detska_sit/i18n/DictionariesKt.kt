@file:JvmName("DictionariesKt")

package com.p2p.detska_sit.i18n

/**
 * Vrátí slovník jazyka podle kódu; pro jazyk bez slovníku vrátí prázdnou mapu
 * a `tr()` pak vrací cs beze změny. CS slovník nepotřebuje (je to zdroj).
 */
fun dictionaryFor(code: String): Map<String, String> = when (code) {
    "sk" -> dictSk()
    "pl" -> dictPl()
    "de" -> dictDe()
    "en" -> dictEn()
    "fr" -> dictFr()
    "it" -> dictIt()
    "es" -> dictEs()
    "pt" -> dictPt()
    "hu" -> dictHu()
    "nl" -> dictNl()
    "sv" -> dictSv()
    "da" -> dictDa()
    "nb" -> dictNb()
    "fi" -> dictFi()
    "et" -> dictEt()
    "lv" -> dictLv()
    "lt" -> dictLt()
    "sl" -> dictSl()
    "hr" -> dictHr()
    "ro" -> dictRo()
    "bg" -> dictBg()
    "el" -> dictEl()
    "mt" -> dictMt()
    "ga" -> dictGa()
    "uk" -> dictUk()
    else -> emptyMap()
}
