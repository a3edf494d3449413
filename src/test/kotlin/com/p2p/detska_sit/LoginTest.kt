/*
 * Drives the login form through the whole App with an AppViewModel and checks the signed-in menu,
 * logout and the error shown for a wrong password. It also calls ApiClient directly to check how
 * failures become ApiException with a status and a message.
 */
package com.p2p.detska_sit

import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import com.p2p.detska_sit.api.ApiClient
import com.p2p.detska_sit.api.ApiConfig
import com.p2p.detska_sit.api.ApiException
import com.p2p.detska_sit.ui.AppViewModel
import kotlinx.coroutines.runBlocking
import org.junit.Rule
import org.junit.Test
import kotlin.test.assertEquals
import kotlin.test.assertFailsWith

@OptIn(ExperimentalTestApi::class)
class LoginTest {
    @get:Rule val server = TestServer()
    @get:Rule val compose = createComposeRule()

    @Test
    fun signingInShowsTheRolesMenuAndLoggingOutReturnsToLogin() {
        // The view model is kept in a variable so the test can call logout on it directly after
        // the UI has signed in.
        val vm = AppViewModel()
        compose.setContent { App(vm) }
        compose.waitUntilExactlyOneExists(hasText("Vítej v Bezpečné síti"), 5_000)
        compose.onNodeWithText("E-mail nebo přihlašovací jméno").performTextInput("tridni")
        compose.onNodeWithText("Heslo").performTextInput("heslo123")
        compose.onNodeWithText("Vstoupit do třídy").performClick()
        compose.waitUntilAtLeastOneExists(hasText("Jana Veselá"), 5_000)
        // The expected sections come from the API for the same account, so the test follows
        // whatever menus the server assigns. Each section heading is rendered in upper case.
        val profile = runBlocking { server.client("tridni").me() }
        // The left column lists the role's own sections.
        profile.menus.forEach { compose.onNodeWithText(it.section.uppercase()).assertExists() }
        vm.logout()
        compose.waitUntilExactlyOneExists(hasText("Vítej v Bezpečné síti"), 5_000)
    }

    @Test
    fun aWrongPasswordShowsTheServersError() {
        compose.setContent { App(AppViewModel()) }
        compose.waitUntilExactlyOneExists(hasText("Vítej v Bezpečné síti"), 5_000)
        compose.onNodeWithText("E-mail nebo přihlašovací jméno").performTextInput("tridni")
        compose.onNodeWithText("Heslo").performTextInput("spatne")
        compose.onNodeWithText("Vstoupit do třídy").performClick()
        // The login screen shows the server's error text verbatim; the next test checks that the
        // same text arrives in the exception.
        compose.waitUntilExactlyOneExists(hasText("Nesprávné přihlašovací jméno nebo heslo."), 5_000)
    }

    @Test
    fun apiErrorsCarryTheServersTextAndStatus() {
        // A wrong password yields an ApiException with status 401 and the server's message. A
        // client given the lambda returning "stale" is also refused with 401.
        val wrong = assertFailsWith<ApiException> { runBlocking { ApiClient { null }.login("tridni", "x") } }
        assertEquals(401 to "Nesprávné přihlašovací jméno nebo heslo.", wrong.status to wrong.message)
        val badToken = assertFailsWith<ApiException> { runBlocking { ApiClient { "stale" }.me() } }
        assertEquals(401, badToken.status)
        // Pointing baseUrl at a local port where nothing listens makes the connection fail. Such
        // failures surface as status 0 with a fixed connection message instead of an HTTP status.
        ApiConfig.baseUrl = "http://127.0.0.1:1"
        val offline = assertFailsWith<ApiException> { runBlocking { ApiClient { null }.me() } }
        assertEquals(0 to "Nepodařilo se spojit se serverem. Zkontroluj připojení k internetu.", offline.status to offline.message)
    }
}
