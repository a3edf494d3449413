/*
 * Each call builds a new JVM platform, so the Java version is read again.
 */
package com.p2p.detska_sit

fun getPlatform(): Platform = JVMPlatform()
