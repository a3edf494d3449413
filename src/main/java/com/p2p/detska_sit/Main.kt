package com.p2p.detska_sit

import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Window
import androidx.compose.ui.window.application
import androidx.compose.ui.window.rememberWindowState
import com.p2p.detska_sit.api.ApiConfig
import com.p2p.detska_sit.i18n.tr
import org.jetbrains.compose.resources.painterResource
import torrenex.app.shared.generated.resources.Res
import torrenex.app.shared.generated.resources.logo

/**
 * Desktop start. The server address comes from the system property `api.url` or the environment
 * variable `API_URL`, by default the local replacement server.
 */
fun main() {
    ApiConfig.baseUrl = System.getProperty("api.url") ?: System.getenv("API_URL") ?: "http://127.0.0.1:8080"
    application {
        Window(
            onCloseRequest = ::exitApplication,
            title = tr("Bezpečná síť"),
            icon = painterResource(Res.drawable.logo),
            state = rememberWindowState(width = 1280.dp, height = 860.dp),
        ) { App() }
    }
}
