/*
 * Three fixed theme choices: light, dark and colorful.
 */
package com.p2p.detska_sit.ui

enum class AppTheme {
    LIGHT,
    DARK,
    COLORFUL
}
