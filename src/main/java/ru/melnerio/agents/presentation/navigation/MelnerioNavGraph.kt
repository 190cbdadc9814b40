/*
 * Builds the app's single navigation graph. Onboarding and login lead to four bottom-tab
 * destinations, and a chat route, then an agent-settings route, open on top of those tabs. Every
 * destination uses the one root controller passed in, so tab switching, opening a chat and logout
 * all act on the same back stack. Tab screens are wrapped by TabScaffold, which draws the bottom
 * bar and, on the agents tab only, a home top bar. Tab changes go through navigateTab, so tabs
 * replace each other instead of piling up.
 */
package ru.melnerio.agents.presentation.navigation

import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInHorizontally
import androidx.compose.animation.slideOutHorizontally
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.navigation.NavHostController
import androidx.navigation.NavType
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.currentBackStackEntryAsState
import androidx.navigation.compose.rememberNavController
import androidx.navigation.navArgument
import ru.melnerio.agents.presentation.agents.AgentsScreen
import ru.melnerio.agents.presentation.chat.ChatScreen
import ru.melnerio.agents.presentation.files.FilesScreen
import ru.melnerio.agents.presentation.login.LoginScreen
import ru.melnerio.agents.presentation.onboarding.OnboardingScreen
import ru.melnerio.agents.presentation.profile.ProfileScreen
import ru.melnerio.agents.presentation.recent.RecentScreen
import ru.melnerio.agents.presentation.settings.AgentSettingsScreen
import ru.melnerio.agents.ui.components.HomeTopBar
import ru.melnerio.agents.ui.components.MelnerioBottomNav
import ru.melnerio.agents.ui.components.NavTab
import ru.melnerio.agents.ui.theme.surface

@Composable
fun MelnerioNavGraph(
    isPaired: Boolean,
    rootNav: NavHostController = rememberNavController(),
) {
    // Paired users start on the agents tab; everyone else starts on onboarding.
    val startDestination = if (isPaired) Routes.AGENTS else Routes.ONBOARDING

    // Forward navigation slides the new screen in from a quarter of its width while fading it in
    // over 350 ms; on a 1080 px wide screen it starts 270 px to the right. Back navigation
    // reverses the slide, and the screen underneath fades in over 200 ms.
    NavHost(
        navController    = rootNav,
        startDestination = startDestination,
        modifier         = Modifier.fillMaxSize().background(surface),
        enterTransition  = { slideInHorizontally(tween(350)) { it / 4 } + fadeIn(tween(350)) },
        exitTransition   = { fadeOut(tween(200)) },
        popEnterTransition  = { fadeIn(tween(200)) },
        popExitTransition   = { slideOutHorizontally(tween(350)) { it / 4 } + fadeOut(tween(350)) },
    ) {
        // ── онбординг / логин ─────────────────────────────────────────────
        composable(Routes.ONBOARDING) {
            OnboardingScreen(
                onPaired = {
                    rootNav.navigate(Routes.AGENTS) {
                        // Onboarding itself is removed (inclusive), so back from the agents tab
                        // leaves the app instead of returning to pairing.
                        popUpTo(Routes.ONBOARDING) { inclusive = true }
                    }
                },
                onLogin  = { rootNav.navigate(Routes.LOGIN) },
            )
        }

        composable(Routes.LOGIN) {
            LoginScreen(
                onLoggedIn = {
                    rootNav.navigate(Routes.AGENTS) {
                        // This pops up to onboarding, not to login, so both login and the
                        // onboarding beneath it leave the stack, and back from agents returns to
                        // neither.
                        popUpTo(Routes.ONBOARDING) { inclusive = true }
                    }
                },
                onBack = { rootNav.popBackStack() },
            )
        }

        // ── tab: Агенты ──────────────────────────────────────────────────
        composable(Routes.AGENTS) {
            TabScaffold(
                tab = NavTab.AGENTS,
                nav = rootNav,
            ) {
                // A chat is pushed on top of the tab, so back from the chat returns here.
                AgentsScreen(
                    onOpenChat = { agentId -> rootNav.navigate(Routes.chat(agentId)) },
                )
            }
        }

        // ── tab: Недавнее ────────────────────────────────────────────────
        composable(Routes.RECENT) {
            TabScaffold(
                tab = NavTab.RECENT,
                nav = rootNav,
            ) {
                RecentScreen(
                    onOpenChat = { agentId -> rootNav.navigate(Routes.chat(agentId)) },
                )
            }
        }

        // ── tab: Файлы ───────────────────────────────────────────────────
        composable(Routes.FILES) {
            TabScaffold(
                tab = NavTab.FILES,
                nav = rootNav,
            ) { FilesScreen() }
        }

        // ── tab: Профиль ─────────────────────────────────────────────────
        composable(Routes.PROFILE) {
            TabScaffold(
                tab            = NavTab.PROFILE,
                nav            = rootNav,
                showHomeTopBar = false,
            ) {
                // onReconnect pushes onboarding on top of profile and keeps the stack. onUnpaired
                // clears the whole graph, so onboarding becomes the only entry.
                ProfileScreen(
                    onReconnect = { rootNav.navigate(Routes.ONBOARDING) },
                    onUnpaired = {
                        rootNav.navigate(Routes.ONBOARDING) {
                            // очищаем весь стек — после логаута назад не вернуться
                            popUpTo(rootNav.graph.id) { inclusive = true }
                        }
                    },
                )
            }
        }

        // ── чат ──────────────────────────────────────────────────────────
        composable(
            route     = Routes.CHAT,
            arguments = listOf(navArgument("agentId") { type = NavType.StringType }),
        ) {
            // ChatScreen receives no arguments here; the agentId path argument reaches it only
            // through the back stack entry. Back pops the chat only while it is still there: on a
            // 401 MainActivity may already have replaced the stack with onboarding.
            ChatScreen(
                onBack         = { rootNav.popBackStack(Routes.CHAT, inclusive = true) },
                onOpenSettings = { agentId -> rootNav.navigate(Routes.settings(agentId)) },
            )
        }

        // ── настройки агента ─────────────────────────────────────────────
        composable(
            route     = Routes.SETTINGS,
            arguments = listOf(navArgument("agentId") { type = NavType.StringType }),
        ) {
            // A single pop returns to the chat that opened these settings.
            AgentSettingsScreen(
                onBack = { rootNav.popBackStack() },
            )
        }
    }
}

// ── Обёртка для табов: TopBar + контент + BottomNav ──────────────────────────

@Composable
private fun TabScaffold(
    tab: NavTab,
    nav: NavHostController,
    showHomeTopBar: Boolean = true,
    content: @Composable () -> Unit,
) {
    // Observing the current back stack entry makes this scaffold recompose whenever the
    // destination changes.
    val backStack by nav.currentBackStackEntryAsState()

    Column(
        modifier = Modifier.fillMaxSize().background(surface),
    ) {
        // The home top bar shows only on the agents tab, and only when the caller has not switched
        // it off. Its profile action goes through tab navigation, so profile behaves the same as a
        // tapped tab.
        if (showHomeTopBar && tab == NavTab.AGENTS) {
            HomeTopBar(
                null,
                onProfile = { navigateTab(nav, NavTab.PROFILE) },
            )
        }

        // Weight 1 gives the content all the height left between the top bar and the bottom nav.
        Box(modifier = Modifier.weight(1f)) {
            content()
        }

        // The highlighted tab is the one this scaffold was built for, not one read from the back
        // stack.
        MelnerioBottomNav(
            selected = tab,
            onSelect = { selected -> navigateTab(nav, selected) },
        )
    }
}

/** Navigates to a tab without stacking: pops back to the agents tab, saving and restoring tab state. */
private fun navigateTab(nav: NavHostController, tab: NavTab) {
    // This when has no else branch, so a new NavTab value will not compile until it is given a
    // route here.
    val route = when (tab) {
        NavTab.AGENTS  -> Routes.AGENTS
        NavTab.RECENT  -> Routes.RECENT
        NavTab.FILES   -> Routes.FILES
        NavTab.PROFILE -> Routes.PROFILE
    }
    nav.navigate(route) {
        // Agents stays on the stack because the pop is not inclusive, so at most one tab sits
        // above it. For example, agents → recent → files leaves agents and files on the stack, and
        // recent's state is saved for later.
        popUpTo(Routes.AGENTS) { saveState = true }
        // Tapping the current tab again does not add a second copy, and restoreState brings back
        // the state saved when that tab was popped earlier.
        launchSingleTop = true
        restoreState    = true
    }
}
