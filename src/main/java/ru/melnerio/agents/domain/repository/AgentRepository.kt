package ru.melnerio.agents.domain.repository

import kotlinx.coroutines.flow.Flow
import ru.melnerio.agents.domain.model.Agent
import ru.melnerio.agents.domain.model.AppError
import ru.melnerio.agents.domain.model.ChatMessage
import ru.melnerio.agents.domain.model.SendResult
import ru.melnerio.agents.domain.model.StreamEvent
import ru.melnerio.agents.domain.model.UploadResult

/** Доступ к агентам и диалогам. */
interface AgentRepository {
    /** Список агентов ассистента. */
    suspend fun getAgents(): List<Agent>

    /**
     * Declared throws let Java callers catch AppError and InterruptedException; Kotlin itself does
     * not enforce them.
     */
    @Throws(InterruptedException::class, AppError::class)
    suspend fun history(agentId: String): List<ChatMessage>

    /**
     * Takes the dialogue's session like stream and upload; null starts a new one.
     */
    @Throws(InterruptedException::class, AppError::class)
    suspend fun send(agentId: String, text: String, session: String?): SendResult

    /** Отправить обращение в поддержку. */
    @Throws(InterruptedException::class, AppError::class)
    suspend fun sendSupport(note: String): String

    /** Загрузить файл из чата. [contentBase64] — base64 байтов файла,
     *  [filename] — исходное имя, [message] — подпись/комментарий к файлу,
     *  [session] — сессия диалога. */
    @Throws(InterruptedException::class, AppError::class)
    suspend fun upload(agentId: String, filename: String, contentBase64: String, message: String, session: String?): UploadResult

    /** Поток событий ответа агента. */
    fun stream(agentId: String, text: String, session: String?): Flow<StreamEvent>
}
