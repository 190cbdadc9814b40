package ru.melnerio.agents.presentation.chat

import ru.melnerio.agents.domain.model.ChatMessage
import ru.melnerio.agents.domain.model.Delivery

/** Строки ленты чата. */
sealed interface ChatRow {
    /** Разделитель даты. */
    data class DateSep(val label: String) : ChatRow

    /** Сообщение ленты со статусом доставки. */
    data class Message(
        val message: ChatMessage,
        val delivery: Delivery,
        /** false — аватар скрыт. */
        val showAvatar: Boolean,
    ) : ChatRow

    /** Индикатор «думает…». */
    data object Typing : ChatRow

    /** Ответ, который ещё приходит по частям: [text] — полученный на данный момент текст. */
    data class Streaming(val text: String) : ChatRow
}
