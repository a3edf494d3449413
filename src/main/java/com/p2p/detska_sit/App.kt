package com.p2p.detska_sit

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.text.intl.Locale
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.CreationExtras
import androidx.lifecycle.viewmodel.compose.viewModel
import com.p2p.detska_sit.i18n.I18n
import com.p2p.detska_sit.platform.loadLocale
import com.p2p.detska_sit.platform.saveLocale
import com.p2p.detska_sit.ui.AppViewModel
import com.p2p.detska_sit.ui.BezpecnaSitTheme
import com.p2p.detska_sit.ui.SessionState
import com.p2p.detska_sit.ui.resolveTheme
import kotlinx.coroutines.delay
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

const val NAV_SETTINGS = "settings"

const val NAV_SECURITY = "security"

const val NAV_PAGES = "pages"

private fun createAppViewModel(extras: CreationExtras): AppViewModel {
    // A missing provider throws IllegalStateException when the view model is created.
    val storage = extras.tokenStorage ?: error("platform tokenStorage provider not set")
    val os = extras.deviceOs ?: error("platform deviceOs provider not set")
    return AppViewModel(DefaultMessengerApi(storage, os))
}

/**
 * Root App composable. Collects the session from [AppViewModel], applies the chosen locale,
 * shows the splash screen for a moment and then the themed app content.
 */
@Composable
fun App(viewModel: AppViewModel = viewModel { createAppViewModel(this) }) {
    val vm = viewModel
    val session by vm.session.collectAsStateWithLifecycle()
    val loginError by vm.loginError.collectAsStateWithLifecycle()

    val state = session
    // One place where the chosen locale becomes effective: for a logged-in user the account
    // locale wins (and a stored locale is written to an account that has none); otherwise the
    // stored locale is used, falling back to the system language.
    val accountLocale = (state as? SessionState.LoggedIn)?.profile?.locale
    val loggedIn = state is SessionState.LoggedIn
    // Keyed on loggedIn as well, so logging in or out reruns this even when the account locale
    // stays null.
    LaunchedEffect(accountLocale, loggedIn) {
        val stored = loadLocale()
        I18n.select(accountLocale ?: stored, Locale.current.language)
        // Keeps the stored locale in step with the account, so it still applies after logout.
        if (accountLocale != null && accountLocale != stored) saveLocale(accountLocale)
        if (session is SessionState.LoggedIn && accountLocale == null && stored != null) {
            // A failed update is dropped: the profile keeps no locale and the write is retried
            // only when the keys change.
            runCatching {
                vm.api.updateMe(buildJsonObject { put("locale", stored) })
            }.getOrNull()?.let { vm.updateProfile(it) }
        }
    }

    // Boot splash: wait a moment before entering the app.
    var splash by remember { mutableStateOf(true) }
    LaunchedEffect(Unit) { delay(1500); splash = false }
    if (splash) {
        SplashScreen()
        // Returning early leaves the app content uncomposed for the 1500 ms splash, while session
        // collection above already runs.
        return
    }

    // The logged-in user's theme preference picks the app theme.
    val themePref = (session as? SessionState.LoggedIn)?.profile?.theme
    BezpecnaSitTheme(resolveTheme(themePref)) {
        appContent(vm, session, loginError)
    }
}
