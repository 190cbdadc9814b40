/*
 * Drives a chat screen with one agent. It loads stored history, refreshes it from the server
 * without a spinner, and sends text and files through a FIFO queue that runs one item at a time,
 * streaming replies where the server supports it. The lists messages and deliveries move in step,
 * and each queued item remembers the index of its user bubble so the reply or error can mark that
 * bubble. Every change to these fields ends in rebuild(), which turns them into the rows of
 * ChatUiState; enqueueing must be followed by drain() for anything to be sent.
 */
package ru.melnerio.agents.presentation.chat

import android.net.Uri
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import ru.melnerio.agents.data.local.AppPrefs
import ru.melnerio.agents.data.local.AttachmentReader
import ru.melnerio.agents.data.local.ChatStore
import ru.melnerio.agents.data.local.FileStore
import ru.melnerio.agents.data.local.FileTooLargeException
import ru.melnerio.agents.data.local.mimeFromExtension
import ru.melnerio.agents.data.repository.AgentCacheStore
import ru.melnerio.agents.domain.model.AgentStatus
import ru.melnerio.agents.domain.model.AppError
import ru.melnerio.agents.domain.model.Attachment
import ru.melnerio.agents.domain.model.AttachmentKind
import ru.melnerio.agents.domain.model.ChatMessage
import ru.melnerio.agents.domain.model.ChatRole
import ru.melnerio.agents.domain.model.Delivery
import ru.melnerio.agents.domain.model.StreamEvent
import ru.melnerio.agents.domain.repository.SessionRepository
import ru.melnerio.agents.domain.usecase.GetHistoryUseCase
import ru.melnerio.agents.domain.usecase.SendMessageUseCase
import ru.melnerio.agents.domain.usecase.StreamMessageUseCase
import ru.melnerio.agents.domain.usecase.UploadFileUseCase
import ru.melnerio.agents.util.AppForeground
import ru.melnerio.agents.util.FileFormat
import ru.melnerio.agents.util.Notifier
import ru.melnerio.agents.util.TimeFormat

/**
 * The fields below are plain lists and vars with no locking. They are changed from viewModelScope
 * coroutines, which by default run on the main dispatcher.
 */
class ChatViewModel @Inject constructor(
    savedState: SavedStateHandle,
    private val sendMessage: SendMessageUseCase,
    private val streamMessage: StreamMessageUseCase,
    private val getHistory: GetHistoryUseCase,
    private val uploadFile: UploadFileUseCase,
    private val cache: AgentCacheStore,
    private val chatStore: ChatStore,
    private val session: SessionRepository,
    private val fileStore: FileStore,
    private val attachmentReader: AttachmentReader,
    private val notifier: Notifier,
    private val prefs: AppPrefs,
) : ViewModel() {

    /**
     * A missing navigation argument gives an empty id rather than null.
     */
    private val agentId: String = savedState.get<String>("agentId").orEmpty()

    /**
     * Kept the same length as deliveries, so deliveries[i] is the status of messages[i].
     */
    private val messages = mutableListOf<ChatMessage>()
    private val deliveries = mutableListOf<Delivery>()
    /**
     * Partial reply built from stream deltas; null when no stream is in progress. While non-null,
     * rebuild adds a Streaming row.
     */
    private var streamingText: String? = null
    /**
     * Set when an item starts and cleared by the first delta, so the typing row is replaced by the
     * streaming text.
     */
    private var typing = false

    /**
     * An empty value means no session yet; every call passes it as null in that case.
     */
    private var sessionId: String = ""
    /**
     * Items wait here while another one runs; working is true from the start of an item until its
     * coroutine finishes.
     */
    private val queue = ArrayDeque<Outgoing>()
    private var working = false
    /**
     * Only the most recent failed text is kept; lastFailedIndex is its bubble position, checked by
     * retry before removing the bubble.
     */
    private var lastFailedText: String? = null
    private var lastFailedIndex = -1

    private val _state = MutableStateFlow(ChatUiState(agentId = agentId))
    val state: StateFlow<ChatUiState> = _state.asStateFlow()

    /**
     * There is no replay, so an event emitted while nothing collects is lost; the buffer of 4 lets
     * emit return without waiting for a slow collector.
     */
    private val _openFile = MutableSharedFlow<OpenFileEvent>(extraBufferCapacity = 4)
    val openFile: SharedFlow<OpenFileEvent> = _openFile

    init {
        // The header is filled from the cache at once, falling back to the raw id and OFFLINE.
        val cached = cache.find(agentId)
        _state.update {
            it.copy(
                name = cached?.name ?: agentId,
                avatarUrl = cached?.avatarUrl,
                status = cached?.status ?: AgentStatus.OFFLINE,
            )
        }
        // The stored session is read before loadHistory, so the first send already continues it.
        sessionId = chatStore.session(agentId)

        viewModelScope.launch {
            // The endpoint arrives later, after the suspending lookup; a null session leaves it
            // unset.
            session.current()?.let { s -> _state.update { it.copy(endpoint = s.url) } }
        }

        loadHistory()
    }

    fun onInput(v: String) = _state.update { it.copy(input = v) }

    /**
     * Shows the local copy at once with every row READ and clears any error, then asks the server
     * for a fresher copy.
     */
    fun loadHistory() {
        messages.clear()
        messages += chatStore.messages(agentId)
        deliveries.clear()
        deliveries += List(messages.size) { Delivery.READ }
        rebuild()
        _state.update { it.copy(loading = false, error = null) }
        refreshFromServer()
    }

    /** Подкачка истории с сервера тихо, без спиннера. */
    private fun refreshFromServer() {
        // Failures are silent except Unauthorized, which raises the flag. An empty server list is
        // ignored, so it never wipes local history.
        viewModelScope.launch {
            val remote = try {
                getHistory(agentId)
            } catch (e: AppError) {
                if (e is AppError.Unauthorized)
                    _state.update { it.copy(unauthorized = true) }
                return@launch
            } catch (e: Exception) {
                return@launch
            }
            if (remote.isEmpty()) return@launch
            // The store is updated even when the screen is not, so the next loadHistory shows the
            // server copy.
            chatStore.replaceHistory(agentId, remote)
            // Не ломаем экран, если пользователь уже активно общается / идёт отправка
            if (working || queue.isNotEmpty()) return@launch
            messages.clear()
            messages += remote
            deliveries.clear()
            deliveries += List(messages.size) { Delivery.READ }
            rebuild()
        }
    }

    fun send() {
        val text = _state.value.input.trim()
        // Blank or whitespace-only input is not sent; the field is cleared before queuing.
        if (text.isEmpty()) return
        _state.update { it.copy(input = "") }
        enqueueText(text)
    }

    /** Повтор последнего неуспешного сообщения. */
    fun retry() {
        // Clearing it makes a second tap do nothing until another failure.
        val text = lastFailedText ?: return
        lastFailedText = null

        // Drops the failed user bubble before re-sending, so the retry does not show the same text
        // twice, here and in the stored history. This only happens when the last row is still that
        // bubble, so no queued item's index moves.
        if (deliveries.isNotEmpty() && lastFailedIndex == messages.lastIndex &&
            messages.lastOrNull()?.role == ChatRole.USER) {
            messages.removeAt(messages.lastIndex); deliveries.removeAt(deliveries.lastIndex)
            // The whole list is written back so the stored history also loses the removed bubble.
            chatStore.replaceHistory(agentId, messages)
        }
        _state.update { it.copy(error = null) }

        enqueueText(text)
    }

    private fun enqueueText(text: String) {
        // The bubble is added as SENT and stored before queuing. With three messages, it gets
        // index 3, which the queue item carries.
        messages += ChatMessage(ChatRole.USER, text, TimeFormat.nowClock())
        deliveries += Delivery.SENT
        chatStore.append(agentId, messages.last())
        queue += Outgoing.Text(text, messages.lastIndex)
        rebuild()
        drain()
    }

    /** Пользователь выбрал файл: читаем, добавляем бабл-вложение и ставим в очередь. */
    fun onFilePicked(uri: Uri?) {
        if (uri == null) return
        viewModelScope.launch {
            // Reading runs in a coroutine, with uploading set until the file is read or fails.
            _state.update { it.copy(fileError = null, uploading = true) }
            val picked = try {
                attachmentReader.read(uri)
            } catch (_: FileTooLargeException) {
                _state.update {
                    it.copy(
                        uploading = false,
                        fileError = "Файл больше 25 МБ — мост его не примет",
                    )
                }
                return@launch
            } catch (_: Exception) {
                _state.update {
                    it.copy(
                        uploading = false,
                        fileError = "Не удалось прочитать файл",
                    )
                }
                return@launch
            }

            // The current input becomes the caption and is cleared only after the item is queued.
            val caption = _state.value.input.trim()
            // The extension is text after the last dot: "report.pdf" gives "pdf", while "README"
            // gives an empty string.
            val kind = FileFormat.kindFromMime(
                mimeFromExtension(picked.name.substringAfterLast('.', "")),
            )
            // Id, url and mime stay empty until the server answers. A blank url makes
            // onAttachmentClick look for a local copy.
            val attachment = Attachment(
                id = "",
                kind = kind,
                name = picked.name,
                url = "",
                mime = "",
                sizeBytes = picked.sizeBytes,
            )

            messages += ChatMessage(ChatRole.USER, caption, TimeFormat.nowClock(), listOf(attachment))
            deliveries += Delivery.SENT
            chatStore.append(agentId, messages.last())
            // The base64 content stays in memory in the queue until the upload runs.
            queue += Outgoing.Upload(picked.name, picked.base64, caption, messages.lastIndex)
            _state.update { it.copy(uploading = false, input = "") }
            rebuild()
            drain()
        }
    }

    /**
     * Runs at most one outgoing item at a time. The launched job clears working and calls drain
     * again, so the queue empties in order. When nothing is queued, sending goes back to false.
     */
    private fun drain() {
        if (working) return
        // An empty queue ends the sending state; this is the last step of each chain of items.
        val next = queue.removeFirstOrNull() ?: run {
            _state.update { it.copy(sending = false) }
            return
        }
        working = true
        // The typing row appears at once and stays until the first delta or the end of the item.
        typing = true
        _state.update { it.copy(sending = true, error = null) }
        rebuild()

        viewModelScope.launch {
            when (next) {
                is Outgoing.Text -> processText(next)
                is Outgoing.Upload -> processUpload(next)
            }
            // These resets run after every item, whatever its result, before the next one starts.
            working = false
            streamingText = null
            typing = false
            rebuild()
            drain()
        }
    }

    /** Потоковая отправка; при NotFound — обычная отправка через fallbackSend. */
    private suspend fun processText(item: Outgoing.Text) {
        // Becomes true on Done or Failure; a stream that completes without either is reported as a
        // network error.
        var done = false
        try {
            streamMessage(agentId, item.text, sessionId.takeIf { it.isNotBlank() }).collect { ev ->
                when (ev) {
                    is StreamEvent.Delta -> {
                        typing = false
                        // Deltas are joined in order: "Hel" then "lo" shows "Hello".
                        streamingText = (streamingText ?: "") + ev.text
                        rebuild()
                    }
                    is StreamEvent.Done -> {
                        done = true
                        onReply(
                            item.messageIndex,
                            ev.result.reply,
                            ev.result.ts,
                            ev.result.attachments,
                            ev.result.session,
                        )
                    }
                    is StreamEvent.Failure -> {
                        done = true
                        // A failure event carries only a message, wrapped as a connector error.
                        onSendError(item, AppError.ConnectorError(ev.message))
                    }
                }
            }
            if (!done) onSendError(item, AppError.Network)
        } catch (e: AppError) {
            if (e is AppError.NotFound) fallbackSend(item) else onSendError(item, e)
        } catch (_: Exception) {
            onSendError(item, AppError.Network)
        }
    }

    private suspend fun fallbackSend(item: Outgoing.Text) {
        try {
            // Same session rule as streaming; the reply goes through the same onReply path.
            val result = sendMessage(agentId, item.text, sessionId.takeIf { it.isNotBlank() })
            onReply(item.messageIndex, result.reply, result.ts, result.attachments, result.session)
        } catch (e: AppError) {
            onSendError(item, e)
        } catch (_: Exception) {
            onSendError(item, AppError.Network)
        }
    }

    private suspend fun processUpload(item: Outgoing.Upload) {
        try {
            val result = uploadFile(
                agentId,
                item.filename,
                item.base64,
                item.caption,
                session = sessionId.takeIf { it.isNotBlank() },
            )
            // The agent row from an upload is added with no attachments.
            onReply(item.messageIndex, result.reply, result.ts, emptyList(), result.session)
        } catch (e: AppError) {
            onSendError(item, e)
        } catch (_: Exception) {
            onSendError(item, AppError.Network)
        }
    }

    private fun onReply(
        userIndex: Int,
        reply: String,
        ts: String,
        attachments: List<Attachment>,
        newSession: String,
    ) {
        // The range check skips the mark if the index no longer points into the list.
        if (userIndex in deliveries.indices) deliveries[userIndex] = Delivery.READ
        // A blank session in the reply keeps the current one.
        if (newSession.isNotBlank()) {
            sessionId = newSession
            chatStore.setSession(agentId, newSession)
        }
        streamingText = null
        typing = false
        messages += ChatMessage(
            ChatRole.AGENT,
            reply,
            ts.ifBlank { TimeFormat.nowClock() },
            attachments,
        )
        deliveries += Delivery.READ
        // Each agent reply is stored as it arrives, then may raise a notification.
        chatStore.append(agentId, messages.last())
        rebuild()
        maybeNotify(reply)
    }

    private fun onSendError(item: Outgoing, error: AppError) {
        streamingText = null
        typing = false
        // An auth failure only raises the flag; the bubble stays SENT and is not offered for
        // retry.
        if (error is AppError.Unauthorized) {

            _state.update { it.copy(unauthorized = true) }
        } else {

            if (item.messageIndex in deliveries.indices) deliveries[item.messageIndex] = Delivery.ERROR
            // Only text items become retryable; a failed upload is marked ERROR and nothing more.
            if (item is Outgoing.Text) { lastFailedText = item.text; lastFailedIndex = item.messageIndex }
            _state.update { it.copy(error = error.message) }
        }
        rebuild()
    }

    /**
     * Уведомление о новом ответе — только если включено в настройках и приложение в фоне.
     */
    private fun maybeNotify(reply: String) {
        if (!prefs.notificationsEnabled.value) return
        if (AppForeground.isForeground) return
        notifier.notifyReply(agentId, _state.value.name, reply)
    }

    /** Клик по пилюльке вложения в чате. */
    fun onAttachmentClick(att: Attachment) {
        // A second click on an attachment that is already downloading is ignored.
        if (att.id in _state.value.downloadingIds) return
        // A blank url means the attachment has no server copy yet, so only a local file can open
        // it.
        if (att.url.isBlank()) {

            val local = fileStore.localFileFor(att)
            if (local != null) {
                if (att.kind == AttachmentKind.IMAGE) {
                    // The viewer receives the local path in place of the url.
                    _state.update { it.copy(viewerImage = att.copy(url = local.absolutePath)) }
                } else {
                    viewModelScope.launch { _openFile.emit(OpenFileEvent(local)) }
                }
            } else {
                _state.update {
                    it.copy(fileError = "Файл недоступен — попросите агента прислать его заново")
                }
            }
            return
        }
        // Images with a url go straight to the viewer, which loads them itself.
        if (att.kind == AttachmentKind.IMAGE) {

            _state.update { it.copy(viewerImage = att) }
            return
        }
        // The id is added before the download starts and removed in finally, whether the download
        // succeeds or fails.
        _state.update { it.copy(downloadingIds = it.downloadingIds + att.id, fileError = null) }
        viewModelScope.launch {
            try {
                val file = fileStore.download(att)
                _openFile.emit(OpenFileEvent(file))
            } catch (_: Exception) {
                _state.update { it.copy(fileError = "Не удалось загрузить файл") }
            } finally {
                _state.update { it.copy(downloadingIds = it.downloadingIds - att.id) }
            }
        }
    }

    fun dismissViewer() = _state.update { it.copy(viewerImage = null) }

    fun clearFileError() = _state.update { it.copy(fileError = null) }

    /**
     * Rows follow message order, then at most one streaming row or typing row at the end.
     */
    private fun rebuild() {
        val rows = buildList {
            messages.forEachIndexed { index, message ->
                val prev = messages.getOrNull(index - 1)
                // The avatar shows on the first agent message of a run: for USER, AGENT, AGENT
                // only index 1 gets it.
                val showAvatar = message.role == ChatRole.AGENT &&
                    (prev == null || prev.role != ChatRole.AGENT)
                add(
                    ChatRow.Message(
                        message,
                        deliveries.getOrElse(index) { Delivery.READ },
                        showAvatar,
                    ),
                )
            }
            streamingText?.let { add(ChatRow.Streaming(it)) }
            // Typing shows only before any text has streamed in.
            if (typing && streamingText == null) add(ChatRow.Typing)
        }
        _state.update { it.copy(rows = rows) }
    }
}

/**
 * A queued send; messageIndex points at its user bubble in messages and deliveries.
 */
private sealed class Outgoing {

    abstract val messageIndex: Int

    /** Текстовое сообщение; messageIndex — индекс пузыря пользователя в deliveries. */
    class Text(val text: String, override val messageIndex: Int) : Outgoing()

    /**
     * A file upload, with its content already base64-encoded and the caption typed with it.
     */
    class Upload(
        val filename: String,
        val base64: String,
        val caption: String,
        override val messageIndex: Int,
    ) : Outgoing()
}
