/*
 * Keeps the stored-file list and the file awaiting confirmation in one StateFlow. refresh reloads
 * the list from FileStore, askDelete and dismissDelete set and clear the pending file, and
 * confirmDelete removes that file and reloads.
 */
package ru.melnerio.agents.presentation.files

import androidx.lifecycle.ViewModel
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import ru.melnerio.agents.data.local.FileStore
import ru.melnerio.agents.domain.model.StoredFile

/** Файлы, сохранённые приложением (скачанные вложения): список и удаление с подтверждением. */
@HiltViewModel
class FilesViewModel @Inject constructor(
    private val fileStore: FileStore,
) : ViewModel() {

    private val _state = MutableStateFlow(FilesUiState())
    val state: StateFlow<FilesUiState> = _state.asStateFlow()

    /**
     * FileStore.list walks the directory on the calling thread and returns the files sorted newest
     * first.
     */
    fun refresh() = _state.update { it.copy(files = fileStore.list()) }

    fun askDelete(file: StoredFile) = _state.update { it.copy(pendingDelete = file) }

    fun dismissDelete() = _state.update { it.copy(pendingDelete = null) }

    fun confirmDelete() {
        // Nothing is deleted when no file is pending. The delete result is ignored; instead the
        // list is reloaded from disk, so it shows what actually remains.
        _state.value.pendingDelete?.let { fileStore.delete(it.absolutePath) }
        _state.update { it.copy(pendingDelete = null, files = fileStore.list()) }
    }
}
