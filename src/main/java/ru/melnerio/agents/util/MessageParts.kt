package ru.melnerio.agents.util

import ru.melnerio.agents.domain.model.ChatMessage

/** A piece of a chat message: plain (markdown) text or a fenced code block. */
sealed interface MessagePart {
    data class Text(val text: String) : MessagePart
    data class Code(val code: String, val fileName: String?, val lang: String?) : MessagePart
}

/** Splits the text on ``` fences; the info string gives lang and/or a file name (a token with a '.'); an unclosed fence runs to the end. */
fun parseMessageParts(message: ChatMessage): List<MessagePart> {
    val parts = mutableListOf<MessagePart>()
    val lines = mutableListOf<String>()
    var open: MessagePart.Code? = null
    fun flush() {
        val body = lines.joinToString("\n").also { lines.clear() }
        val code = open
        if (code != null) parts += code.copy(code = body) else if (body.isNotBlank()) parts += MessagePart.Text(body.trim())
    }
    for (line in message.text.lines()) {
        val fence = line.trim()
        if (!fence.startsWith("```")) {
            lines += line
            continue
        }
        val opening = open == null
        flush()
        open = if (opening) {
            val tokens = fence.removePrefix("```").split(' ', '\t').filter { it.isNotEmpty() }
            MessagePart.Code("", tokens.firstOrNull { '.' in it }, tokens.firstOrNull { '.' !in it })
        } else {
            null
        }
    }
    flush()
    return parts
}
