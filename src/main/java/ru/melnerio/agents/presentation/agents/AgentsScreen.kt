/*
 * Shows the agents tab. Typed and voice search both feed the view model's onQuery, and the screen
 * displays whatever getVisibleAgents returns. The body is one of four states: error banner,
 * loading skeletons, empty state or the agent list. A tapped row passes its agent id to
 * onOpenChat.
 */
package ru.melnerio.agents.presentation.agents

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.SmartToy
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import ru.melnerio.agents.R
import ru.melnerio.agents.domain.model.Agent
import ru.melnerio.agents.ui.components.AgentAvatar
import ru.melnerio.agents.ui.components.ErrorBanner
import ru.melnerio.agents.ui.components.MelnerioEmptyState
import ru.melnerio.agents.ui.components.ModelBadge
import ru.melnerio.agents.ui.components.SearchBar
import ru.melnerio.agents.ui.components.SectionHeader
import ru.melnerio.agents.ui.components.SkeletonBox
import ru.melnerio.agents.ui.components.UnreadBadge
import ru.melnerio.agents.ui.theme.MelnerioShape
import ru.melnerio.agents.ui.theme.MelnerioType
import ru.melnerio.agents.ui.theme.glassPanel
import ru.melnerio.agents.ui.theme.onSurface
import ru.melnerio.agents.ui.theme.onSurfaceVariant
import ru.melnerio.agents.util.rememberVoiceSearch

/** Список агентов моста с поиском по имени и роли; тап открывает чат с агентом. */
@Composable
fun AgentsScreen(
    onOpenChat: (String) -> Unit,
    viewModel: AgentsViewModel = hiltViewModel(),
) {
    // Collection pauses while the screen is below STARTED, so the state shown may lag while the
    // screen is in the background.
    val state by viewModel.state.collectAsStateWithLifecycle()
    // A voice result goes through the same onQuery as typing, so both update state.query and the
    // filter in the same way.
    val voice = rememberVoiceSearch { viewModel.onQuery(it) }
    // Read after state, so each state change recomposes and filters again.
    val agents = viewModel.getVisibleAgents()
    Column(Modifier.fillMaxSize().padding(horizontal = 16.dp)) {
        SectionHeader(stringResource(R.string.agents_title), Modifier.padding(top = 16.dp, bottom = 12.dp))
        SearchBar(value = state.query, onValueChange = viewModel::onQuery, onMic = voice)
        Column(Modifier.padding(top = 12.dp)) {
            // As on the recent tab, error and loading replace the list only while it is empty.
            when {
                // Branch order matters: an error with a non-empty list falls through to the list,
                // so a failed reload keeps the old agents on screen. Retry calls load with initial
                // = true. The ?: "" only satisfies nullability, because this branch has already
                // checked that error is set.
                state.error != null && state.agents.isEmpty() -> ErrorBanner(
                    message = state.error ?: "",
                    onRetry = { viewModel.load(initial = true) },
                )

                // Six fixed 72 dp placeholders, sized like rows, fill the space while the first
                // load runs.
                state.loading && state.agents.isEmpty() -> Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
                    repeat(6) { SkeletonBox(Modifier.fillMaxWidth().height(72.dp)) }
                }

                // This checks the filtered list. Agents can be loaded while the query matches none
                // of them, and that case shows the same empty state as having no agents at all.
                agents.isEmpty() -> MelnerioEmptyState(
                    icon = Icons.Filled.SmartToy,
                    title = stringResource(R.string.agents_empty_title),
                    subtitle = stringResource(R.string.agents_empty_subtitle),
                )

                else -> LazyColumn(
                    contentPadding = PaddingValues(bottom = 16.dp),
                    verticalArrangement = Arrangement.spacedBy(8.dp),
                ) {
                    // Keying by agent id keeps row state and scroll position tied to each agent
                    // when the list is refiltered. LazyColumn rejects duplicate keys, so ids must
                    // be unique.
                    items(agents, key = { it.id }) { agent -> AgentRow(agent) { onOpenChat(agent.id) } }
                }
            }
        }
    }
}

/**
 * One agent card: avatar, name and role each cut to one line with an ellipsis, then the model and
 * unread badges. The whole card is the click target.
 */
@Composable
private fun AgentRow(agent: Agent, onClick: () -> Unit) {
    // clip comes before clickable so the ripple stays inside the card shape. padding comes last so
    // the padded area is clickable too.
    Row(
        Modifier
            .fillMaxWidth()
            .glassPanel()
            .clip(MelnerioShape.card)
            .clickable(onClick = onClick)
            .padding(12.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        AgentAvatar(agent.avatarUrl, agent.status, name = agent.name)
        // weight(1f) gives the text the remaining width, so the badges keep their size and long
        // names are ellipsized.
        Column(Modifier.weight(1f)) {
            Text(agent.name, style = MelnerioType.bodyLgBold, color = onSurface, maxLines = 1, overflow = TextOverflow.Ellipsis)
            Text(agent.role, style = MelnerioType.bodyMd, color = onSurfaceVariant, maxLines = 1, overflow = TextOverflow.Ellipsis)
        }
        ModelBadge(agent.model)
        UnreadBadge(agent.unread)
    }
}
