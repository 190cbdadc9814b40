/*
 * Builds the app's shared Compose chrome: three translucent top bars, a pill search field, a
 * section header row and a four-tab bottom navigation. Every public composable here holds no state
 * of its own; it draws the values it is given and reports taps through callbacks, so the caller
 * owns the search text, the selected tab and all navigation. The three top bars share one recipe:
 * a 92%-opaque surface fill, a 1 dp stroke, status-bar inset padding and a 56 dp content height.
 * The bottom nav uses 96% opacity and navigation-bar padding instead. The private helpers BarIcon
 * and NavItem give a uniform 40 dp circular tap target and a tinted icon-plus-label tab.
 */
package ru.melnerio.agents.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.BubbleChart
import androidx.compose.material.icons.filled.Mic
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.Search
import androidx.compose.material.icons.outlined.Folder
import androidx.compose.material.icons.outlined.History
import androidx.compose.material.icons.outlined.Person as OutlinedPerson
import androidx.compose.material.icons.outlined.SmartToy
import androidx.compose.material3.Icon
import androidx.compose.material3.LocalTextStyle
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import ru.melnerio.agents.R
import ru.melnerio.agents.domain.model.AgentStatus
import ru.melnerio.agents.ui.theme.MelnerioShape
import ru.melnerio.agents.ui.theme.MelnerioType
import ru.melnerio.agents.ui.theme.glassStroke
import ru.melnerio.agents.ui.theme.glassStrokeStrong
import ru.melnerio.agents.ui.theme.onSurface
import ru.melnerio.agents.ui.theme.onSurfaceVariant
import ru.melnerio.agents.ui.theme.outline
import ru.melnerio.agents.ui.theme.primary
import ru.melnerio.agents.ui.theme.primaryContainer
import ru.melnerio.agents.ui.theme.surface
import ru.melnerio.agents.ui.theme.surfaceContainer
import ru.melnerio.agents.ui.theme.surfaceContainerHigh

/**
 * Melnerio: top bars, bottom nav, search bar, section header.
 */

@Composable
private fun BarIcon(
    icon: ImageVector,
    contentDescription: String,
    tint: Color = onSurfaceVariant,
    onClick: () -> Unit
) {
    // The box is 40 dp while the icon is 24 dp, so the tap area extends 8 dp around the glyph on
    // each side; clip comes before clickable so the ripple stays inside the circle.
    Box(
        modifier = Modifier
            .size(40.dp)
            .clip(CircleShape)
            .clickable(onClick = onClick),
        contentAlignment = Alignment.Center
    ) {
        // The tint defaults to onSurfaceVariant; ChatTopBar passes primary for its back arrow,
        // while SubPageTopBar keeps the default.
        Icon(icon, contentDescription, modifier = Modifier.size(24.dp), tint = tint)
    }
}

/** Главная — стеклянная шапка: логотип MELNERIO + аватар пользователя. */
@Composable
fun HomeTopBar(
    userAvatarUrl: String?,
    onProfile: () -> Unit,
    modifier: Modifier = Modifier
) {
    // Background and border come before statusBarsPadding, so the translucent fill and stroke also
    // cover the area under the status bar. The 56 dp height is applied after the insets, so the
    // bar's total height is the inset plus 56 dp.
    Row(
        modifier
            .fillMaxWidth()
            .background(surface.copy(alpha = 0.92f))
            .border(1.dp, glassStroke, RoundedCornerShape(0.dp))
            .statusBarsPadding()
            .padding(horizontal = 16.dp)
            .height(56.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Icon(
            Icons.Filled.BubbleChart,
            null,
            modifier = Modifier.size(28.dp),
            tint = primary
        )
        // weight(1f) gives the title all width left after the logo and the 32 dp avatar, which
        // pushes the avatar to the right edge.
        Text(
            "MELNERIO",
            style = MelnerioType.headlineMd,
            color = onSurface,
            modifier = Modifier
                .padding(start = 10.dp)
                .weight(1f)
        )
        // аватар пользователя справа — открывает ЛК
        Box(
            modifier = Modifier
                .size(32.dp)
                .clip(CircleShape)
                .background(surfaceContainerHigh)
                .border(1.dp, glassStrokeStrong, CircleShape)
                .clickable(onClick = onProfile),
            contentAlignment = Alignment.Center
        ) {
            // A non-null URL is loaded by Coil and clipped to the same 32 dp circle. Null falls
            // back to an 18 dp Person icon centred on the surfaceContainerHigh disc.
            if (userAvatarUrl != null) {
                AsyncImage(
                    model = userAvatarUrl, contentDescription = "Профиль",
                    modifier = Modifier.size(32.dp).clip(CircleShape)
                )
            } else {
                Icon(Icons.Filled.Person, "Профиль", Modifier.size(18.dp), onSurfaceVariant)
            }
        }
    }
}

/** Шапка экрана чата — стеклянная. */
@Composable
fun ChatTopBar(
    name: String,
    status: AgentStatus,
    onBack: () -> Unit,
    onMenu: () -> Unit,
    onTitleClick: () -> Unit,
    modifier: Modifier = Modifier,
    avatarUrl: String? = null
) {
    // Horizontal padding is 8 dp here rather than 16 dp because both edge items are 40 dp
    // BarIcons, which already carry 8 dp of internal space around their 24 dp glyphs.
    Row(
        modifier
            .fillMaxWidth()
            .background(surface.copy(alpha = 0.92f))
            .border(1.dp, glassStroke, RoundedCornerShape(0.dp))
            .statusBarsPadding()
            .padding(horizontal = 8.dp)
            .height(56.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        BarIcon(Icons.AutoMirrored.Filled.ArrowBack, "Назад",
            tint = primary, onClick = onBack)
        // The status is drawn as text under the name instead, so the avatar is asked not to show
        // its own status.
        AgentAvatar(
            avatarUrl, status, size = 34.dp,
            name = name, showStatus = false
        )
        // The column takes the width between the avatar and the menu button. Clip precedes
        // clickable so the ripple follows MelnerioShape.default, and the padding comes after
        // clickable so it counts as part of the tap area.
        Column(
            Modifier
                .weight(1f)
                .clip(MelnerioShape.default)
                .clickable(onClick = onTitleClick)
                .padding(horizontal = 8.dp, vertical = 4.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Text(name, style = MelnerioType.headlineSm, color = onSurface,
                maxLines = 1, overflow = TextOverflow.Ellipsis)
            Row(verticalAlignment = Alignment.CenterVertically) {
                // The dot is asked to pulse only when the status is ONLINE; every other status
                // passes pulse = false.
                StatusDot(status, size = 6.dp, ringColor = surface,
                    pulse = status == AgentStatus.ONLINE)
                // status.name is the enum constant's identifier, for example ONLINE, shown as-is
                // and not taken from string resources.
                Text(status.name,
                    style = MelnerioType.labelCaps, color = onSurfaceVariant,
                    modifier = Modifier.padding(start = 6.dp))
            }
        }
        BarIcon(Icons.Filled.MoreVert, "Меню", onClick = onMenu)
    }
}

/**
 * Верхняя панель подстраниц. Тот же стеклянный бар, что и на главной:
 * стрелка «назад» слева, затем заголовок.
 */
@Composable
fun SubPageTopBar(
    title: String,
    onBack: () -> Unit,
    modifier: Modifier = Modifier
) {
    Row(
        modifier
            .fillMaxWidth()
            .background(surface.copy(alpha = 0.92f))
            .border(1.dp, glassStroke, RoundedCornerShape(0.dp))
            .statusBarsPadding()
            .padding(horizontal = 8.dp)
            .height(56.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The back arrow keeps the default onSurfaceVariant tint here, unlike the primary-tinted
        // arrow in the chat bar.
        BarIcon(Icons.AutoMirrored.Filled.ArrowBack, "Назад", onClick = onBack)
        // The title is limited to one line and ends in an ellipsis when it is longer than the
        // space between the two 40 dp slots.
        Text(
            title, modifier = Modifier.weight(1f),
            style = MelnerioType.headlineMd, color = onSurface,
            maxLines = 1, overflow = TextOverflow.Ellipsis
        )
        // пустой слот шириной с кнопку «назад» для симметрии
        Box(Modifier.size(40.dp))
    }
}

/**
 * This is a controlled field: the caller must feed each onValueChange result back as value, or
 * typing has no visible effect. The default placeholder is read from resources during composition.
 */
@Composable
fun SearchBar(
    value: String,
    onValueChange: (String) -> Unit,
    onMic: () -> Unit,
    modifier: Modifier = Modifier,
    placeholder: String = stringResource(R.string.agents_search_placeholder)
) {
    // Pill, surfaceContainer + soft border.
    Row(
        modifier
            .fillMaxWidth()
            .height(52.dp)
            .clip(MelnerioShape.full)
            .background(surfaceContainer)
            .border(1.dp, glassStroke, MelnerioShape.full)
            .padding(horizontal = 16.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Icon(Icons.Filled.Search, null, modifier = Modifier.size(20.dp),
            tint = onSurfaceVariant)
        Box(Modifier.weight(1f).padding(horizontal = 12.dp),
            contentAlignment = Alignment.CenterStart) {
            // BasicTextField has no placeholder of its own, so the hint text is stacked behind it
            // in the same Box. It is drawn only while value is empty: "" shows the hint, and "a"
            // hides it.
            if (value.isEmpty()) {
                Text(placeholder, style = MelnerioType.bodyMd, color = outline,
                    maxLines = 1, overflow = TextOverflow.Ellipsis)
            }
            // Later merges override earlier ones: the ambient style is overlaid with bodyLg and
            // then with the onSurface colour. Typed text is therefore bodyLg, while the hint uses
            // bodyMd in outline colour.
            BasicTextField(
                value = value, onValueChange = onValueChange,
                textStyle = LocalTextStyle.current.merge(MelnerioType.bodyLg)
                    .merge(TextStyle(color = onSurface)),
                singleLine = true,
                cursorBrush = SolidColor(primary),
                modifier = Modifier.fillMaxWidth()
            )
        }
        // The mic's tap area is only the 20 dp glyph, clipped to a circle for the ripple, unlike
        // the 40 dp BarIcon targets.
        Icon(Icons.Filled.Mic, "Голосовой ввод", modifier = Modifier
            .size(20.dp).clip(CircleShape).clickable(onClick = onMic),
            tint = onSurfaceVariant)
    }
}

@Composable
fun SectionHeader(
    title: String,
    modifier: Modifier = Modifier,
    actionLabel: String? = null,
    onAction: (() -> Unit)? = null
) {
    // With SpaceBetween the title sits at the start and the optional action at the end; with no
    // action, the title is the only child.
    Row(
        modifier.fillMaxWidth(),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.SpaceBetween
    ) {
        Text(title, style = MelnerioType.headlineSm, color = onSurface)
        // The action appears only when both the label and the callback are non-null; if either is
        // missing, only the title is shown. Kotlin's uppercase() is locale-independent, so "See
        // all" becomes "SEE ALL".
        if (actionLabel != null && onAction != null) {
            Text(
                actionLabel.uppercase(),
                style = MelnerioType.labelCaps, color = primary,
                modifier = Modifier
                    .clip(MelnerioShape.full)
                    .clickable(onClick = onAction)
                    .padding(horizontal = 8.dp, vertical = 4.dp)
            )
        }
    }
}

/**
 * The selected tab is passed in by the caller, so the highlight changes only after the caller
 * updates selected in response to onSelect.
 */
@Composable
fun MelnerioBottomNav(
    selected: NavTab,
    onSelect: (NavTab) -> Unit,
    modifier: Modifier = Modifier
) {
    // Soft pill on a 96%-opaque surface; the active tab uses primary.
    Row(
        modifier
            .fillMaxWidth()
            .background(surface.copy(alpha = 0.96f))
            .border(1.dp, glassStroke, RoundedCornerShape(0.dp))
            .navigationBarsPadding()
            .padding(horizontal = 8.dp, vertical = 8.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.SpaceEvenly
    ) {
        // Each item is active when selected equals its tab. A tap calls onSelect with that tab
        // even when it is already selected, so filtering re-selection is up to the caller.
        NavItem(Icons.Outlined.SmartToy, stringResource(R.string.tab_agents),
            selected == NavTab.AGENTS) { onSelect(NavTab.AGENTS) }
        NavItem(Icons.Outlined.History, stringResource(R.string.tab_recent),
            selected == NavTab.RECENT) { onSelect(NavTab.RECENT) }
        NavItem(Icons.Outlined.Folder, stringResource(R.string.tab_files),
            selected == NavTab.FILES) { onSelect(NavTab.FILES) }
        NavItem(Icons.Outlined.OutlinedPerson,
            stringResource(R.string.tab_profile),
            selected == NavTab.PROFILE) { onSelect(NavTab.PROFILE) }
    }
}

@Composable
private fun NavItem(icon: ImageVector, label: String, active: Boolean, onClick: () -> Unit) {
    // One colour drives both the icon and the label, so a tab switches as a whole between primary
    // and onSurfaceVariant.
    val color = if (active) primary else onSurfaceVariant
    // Only the active tab gets the 20%-alpha primaryContainer pill; the others stay transparent
    // but keep the same padding, so the tab size does not change when selection moves.
    Column(
        Modifier
            .clip(MelnerioShape.full)
            .background(if (active) primaryContainer.copy(alpha = 0.20f) else Color.Transparent)
            .clickable(onClick = onClick)
            .padding(horizontal = 14.dp, vertical = 8.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(4.dp)
    ) {
        // The label serves both as the icon's accessibility description and as the visible caption
        // below it.
        Icon(icon, label, modifier = Modifier.size(22.dp), tint = color)
        Text(label, style = MelnerioType.labelCaps, color = color)
    }
}
