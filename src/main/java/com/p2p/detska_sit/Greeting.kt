/*
 * Builds a greeting from the name of the current platform.
 */
package com.p2p.detska_sit

class Greeting {
    private val platform = getPlatform()

    fun greet(): String {
        return sayHello(platform.name)
    }
}

/** The template's greeting text. */
fun sayHello(name: String): String = "Hello, $name!"
