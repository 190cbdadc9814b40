@file:JvmName("AgentSettingsViewModelKt")

package ru.melnerio.agents.presentation.settings

import ru.melnerio.agents.domain.model.AgentModel
import ru.melnerio.agents.domain.model.AgentStatus

/**
 * Exhaustive when, so adding an AgentModel value fails compilation until it gets a label here.
 */
internal fun modelLabel(m: AgentModel) = when (m) {
    AgentModel.SONNET -> "Sonnet"
    AgentModel.OPUS -> "Opus"
    AgentModel.OFFLINE -> "—"
}

/**
 * Exhaustive over AgentStatus, so every status always has a label.
 */
internal fun statusText(s: AgentStatus) = when (s) {
    AgentStatus.ONLINE -> "Активен"
    AgentStatus.BUSY -> "Занят"
    AgentStatus.OFFLINE -> "Офлайн"
}
