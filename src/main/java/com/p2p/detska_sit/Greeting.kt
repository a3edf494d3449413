package com.p2p.detska_sit

class Greeting {
    /**
     * The platform is resolved once, when the Greeting is constructed.
     */
    private val platform = getPlatform()

    fun greet(): String {
        return sayHello(platform.name)
    }
}
