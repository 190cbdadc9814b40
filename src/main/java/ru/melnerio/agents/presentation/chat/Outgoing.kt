package ru.melnerio.agents.presentation.chat

private sealed interface Outgoing {
    /**
     * Index of the message this send belongs to, shared by text and upload sends.
     */
    val messageIndex: Int

    /** Обычная текстовая отправка. */
    data class Text(val text: String, override val messageIndex: Int) : Outgoing

    /** Загрузка файла на сервер. */
    data class Upload(val filename: String, val base64: String, val caption: String, override val messageIndex: Int) : Outgoing
}
