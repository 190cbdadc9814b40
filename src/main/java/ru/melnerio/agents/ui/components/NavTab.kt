/*
 * Lists the tabs that navigation can select.
 */
package ru.melnerio.agents.ui.components

enum class NavTab { AGENTS, RECENT, FILES, PROFILE }
