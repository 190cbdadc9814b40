/*
 * Hands a chat file upload to the repository with its content already base64-encoded, and returns
 * the upload result.
 */
package ru.melnerio.agents.domain.usecase

import javax.inject.Inject
import ru.melnerio.agents.domain.model.AppError
import ru.melnerio.agents.domain.model.UploadResult
import ru.melnerio.agents.domain.repository.AgentRepository

/** Загрузка файла из чата (см. [AgentRepository.upload]). Ошибки
 *  пробрасываются вызывающему коду. */
class UploadFileUseCase @Inject constructor(private val repo: AgentRepository) {
    /**
     * The caller must encode the bytes beforehand. The session may be null, and nothing here
     * validates the arguments or catches errors.
     */
    @Throws(InterruptedException::class, AppError::class)
    suspend operator fun invoke(
        agentId: String, filename: String, contentBase64: String, message: String, session: String?,
    ): UploadResult = repo.upload(agentId, filename, contentBase64, message, session)
}
