/*
 * Names the JVM platform by appending the running Java version property.
 */
package com.p2p.detska_sit

class JVMPlatform: Platform {
    override val name: String = "Java " + System.getProperty("java.version")
}
