/*
 * Renders the chat with one agent from the state of ChatViewModel and sends every user action back
 * to that view model. The body shows one of four things: loading skeletons, a full-screen error,
 * an empty placeholder, or a lazy list of rows. Above it sit a top bar with a menu, and below it
 * an input bar with an attach menu; an image viewer can cover everything. Side effects run in
 * LaunchedEffect blocks keyed to state: leaving when unauthorized, auto-scrolling, opening files
 * and showing file errors. chatRows turns each ChatRow into bubbles, code blocks and attachment
 * tiles, and copyToClipboard handles code copying.
 */
package ru.melnerio.agents.presentation.chat

import android.content.ClipData
import android.content.ClipboardManager
import android.net.Uri
import android.widget.Toast
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.Chat
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import ru.melnerio.agents.R
import ru.melnerio.agents.domain.model.Attachment
import ru.melnerio.agents.domain.model.ChatRole
import ru.melnerio.agents.domain.model.Delivery
import ru.melnerio.agents.ui.components.AttachmentTile
import ru.melnerio.agents.ui.components.ChatBubbleAgent
import ru.melnerio.agents.ui.components.ChatBubbleUser
import ru.melnerio.agents.ui.components.ChatInputBar
import ru.melnerio.agents.ui.components.ChatTopBar
import ru.melnerio.agents.ui.components.CodeBlock
import ru.melnerio.agents.ui.components.DateSeparator
import ru.melnerio.agents.ui.components.ErrorBanner
import ru.melnerio.agents.ui.components.ImageViewerOverlay
import ru.melnerio.agents.ui.components.MelnerioEmptyState
import ru.melnerio.agents.ui.components.SkeletonBox
import ru.melnerio.agents.ui.components.TypingIndicator
import ru.melnerio.agents.util.FileOpener
import ru.melnerio.agents.util.MessagePart
import ru.melnerio.agents.util.parseMessageParts
import ru.melnerio.agents.util.rememberVoiceSearch

/**
 * Entry composable; onOpenSettings receives state.agentId both from the title tap and from the
 * settings menu item.
 */
@Composable
fun ChatScreen(
    onBack: () -> Unit,
    onOpenSettings: (String) -> Unit,
    viewModel: ChatViewModel = hiltViewModel(),
) {
    // Lifecycle-aware collection, so state updates stop being collected while the screen's
    // lifecycle is below STARTED.
    val state by viewModel.state.collectAsStateWithLifecycle()
    val context = LocalContext.current
    val listState = rememberLazyListState()
    // Recognized speech is concatenated straight onto the current input with no separator: input
    // "hi" plus result "there" gives "hithere".
    val voice = rememberVoiceSearch { viewModel.onInput(state.input + it) }
    // Menu visibility is plain remembered state, so an open menu closes again after a
    // configuration change.
    var menuOpen by remember { mutableStateOf(false) }
    var attachMenuOpen by remember { mutableStateOf(false) }

    // Both pickers send their result to onFilePicked, including a null Uri when the user backs out
    // without choosing.
    val photoPicker = rememberLauncherForActivityResult(
        ActivityResultContracts.PickVisualMedia(),
    ) { uri: Uri? -> viewModel.onFilePicked(uri) }
    val docPicker = rememberLauncherForActivityResult(
        ActivityResultContracts.OpenDocument(),
    ) { uri: Uri? -> viewModel.onFilePicked(uri) }

    // Нет авторизации → уйти с экрана.
    LaunchedEffect(state.unauthorized) { if (state.unauthorized) onBack() }

    // Автоскролл вниз при новых строках/токенах.
    LaunchedEffect(state.rows.size, (state.rows.lastOrNull() as? ChatRow.Streaming)?.text?.length) {
        // The effect is keyed on row count and on the length of a trailing streaming row, so it
        // re-runs for every streamed chunk as well as for new rows; the emptiness check avoids
        // scrolling to index -1.
        if (state.rows.isNotEmpty()) listState.animateScrollToItem(state.rows.lastIndex)
    }

    // Keyed on Unit, so a single collector lives for as long as ChatScreen is in composition; each
    // openFile event shows a toast with the file name and then opens the file.
    LaunchedEffect(Unit) {
        viewModel.openFile.collect {
            Toast.makeText(context, "Загрузка: ${it.file.name}…", Toast.LENGTH_SHORT).show()
            FileOpener.open(context, it.file)
        }
    }
    // Runs whenever fileError changes; clearing it after the toast lets the same message show
    // again later, and a null value does nothing.
    LaunchedEffect(state.fileError) {
        state.fileError?.let {
            Toast.makeText(context, it, Toast.LENGTH_LONG).show()
            viewModel.clearFileError()
        }
    }

    // The outer Box lets the image viewer, drawn last, sit on top of the whole column.
    Box(Modifier.fillMaxSize()) {
        Column(Modifier.fillMaxSize()) {
            // The wrapping Box anchors the dropdown menu to the top bar.
            Box {
                ChatTopBar(
                    name = state.name,
                    status = state.status,
                    onBack = onBack,
                    onMenu = { menuOpen = true },
                    onTitleClick = { onOpenSettings(state.agentId) },
                    avatarUrl = state.avatarUrl,
                )
                DropdownMenu(expanded = menuOpen, onDismissRequest = { menuOpen = false }) {
                    DropdownMenuItem(
                        text = { Text(stringResource(R.string.chat_settings)) },
                        onClick = { menuOpen = false; onOpenSettings(state.agentId) },
                    )
                    // Refresh reloads the history through the same loadHistory call as the error
                    // banner's retry.
                    DropdownMenuItem(
                        text = { Text(stringResource(R.string.chat_refresh)) },
                        onClick = { menuOpen = false; viewModel.loadHistory() },
                    )
                }
            }

            // weight(1f) gives the body all height left between the top bar and the input area.
            Box(Modifier.weight(1f).fillMaxWidth()) {
                // Branch order matters: loading wins over everything, and an error takes the full
                // body only when there are no rows; otherwise it surfaces inside a failed user
                // bubble.
                when {
                    state.loading -> Column(
                        modifier = Modifier.padding(16.dp),
                        verticalArrangement = Arrangement.spacedBy(16.dp),
                    ) { repeat(3) { SkeletonBox(Modifier.fillMaxWidth(0.7f).height(60.dp)) } }

                    state.error != null && state.rows.isEmpty() -> Box(Modifier.padding(16.dp)) {
                        ErrorBanner(
                            message = state.error ?: stringResource(R.string.chat_error_generic),
                            onRetry = { viewModel.loadHistory() },
                        )
                    }

                    state.rows.isEmpty() -> MelnerioEmptyState(
                        icon = Icons.AutoMirrored.Outlined.Chat,
                        title = stringResource(R.string.chat_empty_title),
                        subtitle = stringResource(R.string.chat_empty_subtitle),
                    )

                    else -> LazyColumn(
                        state = listState,
                        modifier = Modifier.fillMaxSize(),
                        contentPadding = PaddingValues(16.dp),
                        verticalArrangement = Arrangement.spacedBy(24.dp),
                    ) { chatRows(state, { copyToClipboard(context, it) }, viewModel::retry, viewModel::onAttachmentClick) }
                }
            }

            // The banner needs both a lock and a reason; a lock without a reason still disables
            // the input bar below but shows no banner.
            if (state.locked && state.lockReason != null) {
                Box(Modifier.padding(horizontal = 16.dp, vertical = 8.dp)) {
                    ErrorBanner(message = state.lockReason ?: "Отправка отключена")
                }
            }
            Box {
                // Send is allowed only for non-blank input, and the whole bar is disabled while
                // locked or while an upload is running.
                ChatInputBar(
                    value = state.input,
                    onValueChange = viewModel::onInput,
                    onSend = viewModel::send,
                    onAttach = { attachMenuOpen = true },
                    onVoice = voice,
                    sendEnabled = state.input.isNotBlank(),
                    disabled = state.locked || state.uploading,
                )
                DropdownMenu(expanded = attachMenuOpen, onDismissRequest = { attachMenuOpen = false }) {
                    DropdownMenuItem(
                        text = { Text("Фото или видео") },
                        onClick = {
                            attachMenuOpen = false
                            photoPicker.launch(PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageAndVideo))
                        },
                    )
                    DropdownMenuItem(
                        text = { Text("Документ") },
                        onClick = {
                            attachMenuOpen = false
                            docPicker.launch(arrayOf("*/*"))
                        },
                    )
                }
            }
        }

        // The overlay stays up while viewerImage is non-null and closes through dismissViewer.
        state.viewerImage?.let {
            ImageViewerOverlay(model = it.url, title = it.name, onDismiss = viewModel::dismissViewer)
        }
    }
}

/**
 * Adds one lazy item per row of state, choosing the composable by row type; screen-wide values
 * such as name, avatar, error and downloading ids come from state.
 */
private fun androidx.compose.foundation.lazy.LazyListScope.chatRows(
    state: ChatUiState,
    onCopy: (String) -> Unit,
    onRetry: () -> Unit,
    onAttachment: (Attachment) -> Unit,
) {
    state.rows.forEachIndexed { index, row ->
        item(key = index) {
            when (row) {
                is ChatRow.DateSep -> DateSeparator(row.label)

                is ChatRow.Typing -> TypingIndicator(
                    avatarUrl = state.avatarUrl,
                    agentName = state.name,
                )

                is ChatRow.Streaming -> ChatBubbleAgent(
                    text = row.text + " ▌",
                    name = state.name,
                    showAvatar = true,
                    avatarUrl = state.avatarUrl,
                    agentName = state.name,
                )

                is ChatRow.Message -> {
                    val msg = row.message
                    // User messages render as a single bubble; agent messages are split into
                    // parts.
                    if (msg.role == ChatRole.USER) {
                        // Each attachment adds a line with a clip glyph; trim drops the leading
                        // newline when the text is empty, so "" with "a.pdf" shows just "📎 a.pdf".
                        val attachSuffix = msg.attachments.joinToString("") { "\n📎 ${it.name}" }
                        ChatBubbleUser(
                            text = (msg.text + attachSuffix).trim(),
                            ts = msg.ts,
                            delivery = row.delivery,
                            errorText = if (row.delivery == Delivery.ERROR) state.error else null,
                            onRetry = if (row.delivery == Delivery.ERROR) onRetry else null,
                        )
                    } else {
                        Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                            // Only the first text part can show the avatar, and only when the row
                            // asks for one; code blocks and tiles are offset 42dp from the start.
                            parseMessageParts(msg).forEachIndexed { i, part ->
                                when (part) {
                                    is MessagePart.Text -> ChatBubbleAgent(
                                        text = part.text,
                                        name = state.name,
                                        showAvatar = i == 0 && row.showAvatar,
                                        avatarUrl = state.avatarUrl,
                                        agentName = state.name,
                                    )

                                    is MessagePart.Code -> CodeBlock(
                                        code = part.code,
                                        fileName = part.fileName,
                                        lang = part.lang,
                                        onCopy = { onCopy(part.code) },
                                        modifier = Modifier.padding(start = 42.dp),
                                    )
                                }
                            }
                            // Attachments follow all parts; a tile shows as downloading while its
                            // id is in downloadingIds.
                            msg.attachments.forEach { att ->
                                AttachmentTile(
                                    attachment = att,
                                    onOpen = { onAttachment(att) },
                                    modifier = Modifier.padding(start = 42.dp),
                                    downloading = att.id in state.downloadingIds,
                                )
                            }
                        }
                    }
                }
            }
        }
    }
}

/**
 * Replaces the system primary clip with the text as plain text labelled "code".
 */
private fun copyToClipboard(context: android.content.Context, text: String) {
    val cm = context.getSystemService(android.content.Context.CLIPBOARD_SERVICE) as ClipboardManager
    cm.setPrimaryClip(ClipData.newPlainText("code", text))
}
