package ru.melnerio.agents.presentation.recent

import ru.melnerio.agents.domain.model.Agent

/** Агент с превью и временной меткой. */
data class RecentItem(val agent: Agent, val preview: String, val ts: String, val promptCount: Int)
