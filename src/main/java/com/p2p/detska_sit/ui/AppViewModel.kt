/*
 * Keeps the app-wide login session and one shared API client whose token provider reads the
 * mutable token field, so every request uses whatever token is current. The session starts as
 * Loading when a saved token exists, and a profile fetch then settles it; otherwise it starts as
 * LoggedOut. Both login paths store the new token before fetching the profile. Any ApiException
 * clears the token and storage, publishes the message and returns to LoggedOut. Logout clears
 * local state at once and notifies the server in the background.
 */
package com.p2p.detska_sit.ui

import androidx.compose.ui.text.intl.Locale
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.p2p.detska_sit.api.ApiClient
import com.p2p.detska_sit.api.ApiException
import com.p2p.detska_sit.api.Profile
import com.p2p.detska_sit.i18n.I18n
import com.p2p.detska_sit.platform.loadLocale
import com.p2p.detska_sit.platform.loadToken
import com.p2p.detska_sit.platform.saveToken
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/** Общая модель уровня приложения: сессия + API-клиент. */
class AppViewModel : ViewModel() {
    private var token: String? = loadToken()
    /**
     * The lambda reads token on each request, so reassigning the field switches credentials
     * without building a new client.
     */
    val api = ApiClient { token }

    private val _session = MutableStateFlow<SessionState>(
        if (token != null) SessionState.Loading else SessionState.LoggedOut,
    )
    val session: StateFlow<SessionState> = _session.asStateFlow()

    private val _loginError = MutableStateFlow<String?>(null)
    val loginError: StateFlow<String?> = _loginError.asStateFlow()

    init {
        // Выбор языка: сохранённая локаль и текущий язык системы.
        I18n.select(loadLocale(), Locale.current.language)
        if (token != null) refreshProfile()
    }

    fun login(login: String, password: String) {
        _loginError.value = null
        _session.value = SessionState.Loading
        viewModelScope.launch {
            try {
                token = api.login(login.trim(), password)
                // Saving before api.me() lets the profile call use the new token, and if me()
                // fails the catch below wipes it again.
                saveToken(token)
                _session.value = SessionState.LoggedIn(api.me())
            } catch (e: ApiException) {
                token = null
                saveToken(null)
                _loginError.value = e.message
                _session.value = SessionState.LoggedOut
            }
        }
    }

    /** Вход по картинкам: код, выбранный ребёнок и набор картинок. */
    fun loginWithPictures(code: String, childId: String, pictures: List<String>) {
        _loginError.value = null
        _session.value = SessionState.Loading
        viewModelScope.launch {
            try {
                token = api.loginWithPictures(code, childId, pictures)
                saveToken(token)
                _session.value = SessionState.LoggedIn(api.me())
            } catch (e: ApiException) {
                token = null
                saveToken(null)
                _loginError.value = e.message
                _session.value = SessionState.LoggedOut
            }
        }
    }

    fun logout() {
        val old = token
        // A separate client captures the old token, because the field is nulled on the next line,
        // likely before the coroutine runs; any failure is swallowed.
        if (old != null) viewModelScope.launch { runCatching { ApiClient { old }.logout() } }
        token = null
        saveToken(null)
        PhotoCache.clear()
        _session.value = SessionState.LoggedOut
    }

    /** Перечитать профиль с сервера. */
    fun refreshProfile() {
        viewModelScope.launch {
            try {
                _session.value = SessionState.LoggedIn(api.me())
            } catch (e: ApiException) {
                // A 401 ends the session, while other errors leave an existing LoggedIn profile
                // untouched and only reset a session still Loading.
                if (e.status == 401) logout() else if (_session.value !is SessionState.LoggedIn) {
                    _loginError.value = e.message
                    _session.value = SessionState.LoggedOut
                }
            }
        }
    }

    fun updateProfile(profile: Profile) {
        // Replaces the profile locally without contacting the server.
        _session.value = SessionState.LoggedIn(profile)
    }
}
