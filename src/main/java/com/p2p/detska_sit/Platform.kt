/*
 * Describes a runtime platform only by a name that greeting text can show.
 */
package com.p2p.detska_sit

interface Platform {
    val name: String
}
