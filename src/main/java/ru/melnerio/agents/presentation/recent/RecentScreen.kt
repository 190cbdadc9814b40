/*
 * Renders a list of recent agent chats from the state flow of RecentViewModel, collected with
 * lifecycle awareness. Each recomposition picks one of four views: an error banner with retry,
 * skeleton placeholders, an empty state, or the list itself. Error and loading take over the
 * screen only while the item list is empty, so rows that are already loaded stay visible during a
 * refresh or after a failed one. Tapping a row passes that agent's id to onOpenChat, and the
 * caller decides where to navigate.
 */
package ru.melnerio.agents.presentation.recent

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.border
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.ArrowForward
import androidx.compose.material.icons.outlined.History
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.pluralStringResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import ru.melnerio.agents.R
import ru.melnerio.agents.ui.components.ErrorBanner
import ru.melnerio.agents.ui.components.MelnerioEmptyState
import ru.melnerio.agents.ui.components.SkeletonBox
import ru.melnerio.agents.ui.components.agentInitials
import ru.melnerio.agents.ui.components.statusColor
import ru.melnerio.agents.ui.theme.MelnerioType
import ru.melnerio.agents.ui.theme.brandGradient
import ru.melnerio.agents.ui.theme.muted
import ru.melnerio.agents.ui.theme.onSurface

/**
 * The opt-in covers the experimental foundation click API used on each row below.
 */
@OptIn(ExperimentalFoundationApi::class)
@Composable
fun RecentScreen(
    onOpenChat: (String) -> Unit,
    viewModel: RecentViewModel = hiltViewModel(),
) {
    // Collection pauses while the lifecycle is below STARTED, and the delegate makes every new
    // state value trigger a recomposition.
    val state by viewModel.state.collectAsStateWithLifecycle()
    Column(
        Modifier
            .fillMaxSize()
            .padding(horizontal = 16.dp),
    ) {
        Text(
            text = stringResource(R.string.recent_title),
            style = MelnerioType.headlineMd,
            color = onSurface,
            modifier = Modifier.padding(vertical = 20.dp),
        )
        // Branches are tested in order and the first match wins. With an error, loading set and no
        // items, the banner is shown. With three items and an error, the list is shown and the
        // error is not.
        when {
            state.error != null && state.items.isEmpty() -> {
                // The elvis fallback is needed because state is a delegated property, so the null
                // check above cannot smart-cast state.error.
                ErrorBanner(
                    message = state.error ?: "Ошибка",
                    onRetry = viewModel::refresh,
                )
            }

            // Skeletons appear only on a first load with no items. A reload over existing items
            // keeps the list on screen.
            state.loading && state.items.isEmpty() -> Column(
                verticalArrangement = Arrangement.spacedBy(12.dp),
            ) {
                // Six 56dp bars spaced 12dp apart roughly match the height of real rows while data
                // loads.
                repeat(6) {
                    SkeletonBox(Modifier.fillMaxWidth().height(56.dp))
                }
            }

            // Reached only when there is no error and loading is not set, or when an error exists
            // alongside items, which cannot happen here since the list is empty.
            state.items.isEmpty() -> {
                MelnerioEmptyState(
                    icon = Icons.Outlined.History,
                    title = stringResource(R.string.recent_empty_title),
                    subtitle = stringResource(R.string.recent_empty_subtitle),
                )
            }

            else -> {
                LazyColumn(
                    contentPadding = PaddingValues(bottom = 16.dp),
                    verticalArrangement = Arrangement.spacedBy(4.dp),
                ) {
                    // Rows are keyed by agent id, so each agent must appear at most once, because
                    // LazyColumn rejects duplicate keys. Stable keys keep each row's identity when
                    // the order changes.
                    items(state.items, key = { it.agent.id }) { item ->
                        Row(
                            modifier = Modifier
                                .fillMaxWidth()
                                .combinedClickable(
                                    onClick = { onOpenChat(item.agent.id) },
                                )
                                .padding(vertical = 10.dp),
                            verticalAlignment = Alignment.CenterVertically,
                            horizontalArrangement = Arrangement.spacedBy(12.dp),
                        ) {
                            // Clipping and border share the 14dp rounded shape, so the thin
                            // gradient outline follows the clipped corners.
                            Box(
                                modifier = Modifier
                                    .size(44.dp)
                                    .clip(RoundedCornerShape(14.dp))
                                    .border(
                                        0.5.dp,
                                        brandGradient,
                                        RoundedCornerShape(14.dp),
                                    ),
                                contentAlignment = Alignment.Center,
                            ) {
                                // The initials take the agent's status color, so status shows
                                // without a separate badge.
                                Text(
                                    agentInitials(item.agent.name),
                                    color = statusColor(item.agent.status),
                                    style = MelnerioType.bodyLgBold,
                                )
                            }

                            // Weight 1 lets the name and preview take all width left after the
                            // fixed icon, the trailing column and the arrow, so long names
                            // ellipsize instead of pushing those out.
                            Column(Modifier.weight(1f)) {
                                Text(
                                    item.agent.name,
                                    color = onSurface,
                                    style = MelnerioType.bodyLgBold,
                                    maxLines = 1,
                                    overflow = TextOverflow.Ellipsis,
                                )
                                Text(
                                    item.preview,
                                    color = muted,
                                    style = MelnerioType.bodyMd,
                                    maxLines = 1,
                                    overflow = TextOverflow.Ellipsis,
                                )
                            }

                            // End alignment keeps the time and count flush right, whatever their
                            // widths.
                            Column(horizontalAlignment = Alignment.End) {
                                Text(
                                    formatRelative(item.ts),
                                    color = muted,
                                    style = MelnerioType.bodyMd,
                                )
                                // The count is passed twice: first to choose the plural form, then
                                // as the format argument. For example, 3 selects the form for 3
                                // and fills 3 into the placeholder.
                                Text(
                                    pluralStringResource(
                                        R.plurals.prompts_count,
                                        item.promptCount,
                                        item.promptCount,
                                    ),
                                    color = muted,
                                    style = MelnerioType.bodyMd,
                                )
                            }

                            // The content description is null because the arrow is decorative and
                            // the whole row is the click target.
                            Icon(Icons.Outlined.ArrowForward, null, tint = muted)
                        }
                    }
                }
            }
        }
    }
}
