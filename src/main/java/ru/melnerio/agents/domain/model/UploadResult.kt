package ru.melnerio.agents.domain.model

/** Результат загрузки вложения в чат: [reply] — ответ, [session] — сессия диалога,
 *  [ts] — отметка времени. */
data class UploadResult(
    val reply: String,
    val session: String,
    val ts: String,
)
