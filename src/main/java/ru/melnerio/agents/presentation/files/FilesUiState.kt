package ru.melnerio.agents.presentation.files

import ru.melnerio.agents.domain.model.StoredFile

/** Сохранённые файлы; [pendingDelete] — файл, удаление которого ждёт подтверждения. */
data class FilesUiState(
    val files: List<StoredFile> = emptyList(),
    val pendingDelete: StoredFile? = null,
)
