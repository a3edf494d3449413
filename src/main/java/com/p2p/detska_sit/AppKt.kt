package com.p2p.detska_sit

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle
import androidx.lifecycle.compose.LocalLifecycleOwner
import com.p2p.detska_sit.api.Profile
import com.p2p.detska_sit.ui.AppViewModel
import com.p2p.detska_sit.ui.SettingsTab
import kotlinx.coroutines.delay

/**
 * Активность ученика: пока ученик авторизован и приложение на
 * переднем плане — каждые 30 с учителя видят «онлайн». [repeatOnLifecycle]
 * глушит корутину в фоне, [LaunchedEffect] перезапускает её при смене профиля
 * или блокировки и не дублирует при пересоздании дерева.
 */
@Composable
private fun ActivityHeartbeat(profile: Profile, viewModel: AppViewModel) {
    // Only roles with the "STUDENT_" prefix get a heartbeat. Returning before LaunchedEffect means
    // other roles never start the loop.
    if (!profile.role.startsWith("STUDENT_")) return
    val lifecycleOwner = LocalLifecycleOwner.current
    // The loop restarts only when the id or the lock flag changes. Other profile changes keep the
    // instance captured at launch.
    LaunchedEffect(profile.id, profile.restriction.locked) {
        lifecycleOwner.repeatOnLifecycle(Lifecycle.State.RESUMED) {
            while (true) {
                // Во время блокировки push не публикуем.
                if (profile.restriction.locked != true) {
                    wireNotifierStudents.push(viewModel.settings, profile)
                }
                // The push comes before the delay, so each resume sends one at once rather than
                // after 30 s.
                delay(30_000)
            }
        }
    }
}

/** Уйти с текущего экрана на [to]; текущий попадает в историю «Назад». */
private fun navigate(history: SnapshotStateList<Route>, routeState: MutableState<Route>, to: Route) {
    var route by routeState
    // Nothing prevents duplicates, so navigating to the same route twice stores it twice.
    history.add(route)
    route = to
}

/** Шаг назад по истории; при пустой истории — корень меню. */
fun navigateBack(history: SnapshotStateList<Route>, routeState: MutableState<Route>) {
    var route by routeState
    route = history.removeLastOrNull() ?: Route.MenuPage(null)
}

/** Переход на [to] с очисткой истории «Назад». */
private fun navigateToRoot(history: SnapshotStateList<Route>, routeState: MutableState<Route>, to: Route) {
    var route by routeState
    // Once history is cleared, Back from the new root falls through to MenuPage(null).
    history.clear()
    route = to
}

/** Цель из меню: «settings» и «security» открывают вкладки настроек, остальное — раздел меню. */
private fun openMenuTarget(history: SnapshotStateList<Route>, routeState: MutableState<Route>, target: String) {
    navigateToRoot(
        history,
        routeState,
        when (target) {
            "settings" -> Route.Settings(SettingsTab.Profile)
            "security" -> Route.Settings(SettingsTab.Security)
            else -> Route.MenuPage(target)
        }
    )
}
