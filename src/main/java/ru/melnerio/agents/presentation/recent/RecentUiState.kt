/*
 * Immutable state for the recent-items list: a loading flag, loaded items, an optional error and a
 * session flag.
 */
package ru.melnerio.agents.presentation.recent

/**
 * Defaults give the starting state: loading, with no items and no error.
 */
data class RecentUiState(
    val loading: Boolean = true,
    val items: List<RecentItem> = emptyList(),
    val error: String? = null,
    /** Сессия недействительна. */
    val unauthorized: Boolean = false,
)
