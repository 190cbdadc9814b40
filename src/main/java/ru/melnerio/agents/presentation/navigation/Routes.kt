/*
 * Route strings for navigation: CHAT and SETTINGS are patterns with an agentId placeholder, and
 * chat() and settings() build matching concrete routes.
 */
package ru.melnerio.agents.presentation.navigation

object Routes {
    const val ONBOARDING = "onboarding"
    const val AGENTS = "agents"
    const val RECENT = "recent"
    const val FILES = "files"
    const val PROFILE = "profile"
    const val LOGIN = "login"
    const val CHAT = "chat/{agentId}"
    const val SETTINGS = "settings/{agentId}"
    fun chat(agentId: String) = "chat/$agentId"
    fun settings(agentId: String) = "settings/$agentId"
}
