/*
 * Shows the files stored by the app, taken from FilesViewModel. Tapping a row opens the file
 * through FileOpener. The trash icon only records a pending deletion; a confirmation dialog
 * appears while that is set and then calls confirmDelete or dismissDelete. The list and the dialog
 * read the same state, so one state change updates both.
 */
package ru.melnerio.agents.presentation.files

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Folder
import androidx.compose.material.icons.outlined.Delete
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import java.io.File
import ru.melnerio.agents.R
import ru.melnerio.agents.ui.components.ConfirmDialog
import ru.melnerio.agents.ui.components.MelnerioEmptyState
import ru.melnerio.agents.ui.components.iconForKind
import ru.melnerio.agents.ui.theme.MelnerioType
import ru.melnerio.agents.ui.theme.onSurface
import ru.melnerio.agents.ui.theme.onSurfaceVariant
import ru.melnerio.agents.ui.theme.primaryContainer
import ru.melnerio.agents.util.FileFormat
import ru.melnerio.agents.util.FileOpener

/** Вкладка «Файлы»: тап открывает файл, корзина удаляет его после подтверждения. */
@Composable
fun FilesScreen(viewModel: FilesViewModel = hiltViewModel()) {
    // The list is held in view model state and reloaded from disk by refresh, so it reflects the
    // disk as of the last refresh.
    val state by viewModel.state.collectAsStateWithLifecycle()
    // The composition's context is captured here so the click lambda can pass it to FileOpener.
    val context = LocalContext.current
    // The view model outlives a tab switch, so the list is read again each time the tab is shown.
    LaunchedEffect(Unit) { viewModel.refresh() }
    Column(Modifier.fillMaxSize().padding(horizontal = 16.dp)) {
        Text(
            text = stringResource(R.string.files_title),
            style = MelnerioType.headlineMd,
            color = onSurface,
            modifier = Modifier.padding(vertical = 20.dp),
        )
        // The initial state has no files, so this empty state also shows briefly until the first
        // refresh fills the list.
        if (state.files.isEmpty()) {
            MelnerioEmptyState(
                icon = Icons.Filled.Folder,
                title = stringResource(R.string.files_empty_title),
                subtitle = stringResource(R.string.files_empty_subtitle),
            )
        } else {
            LazyColumn(contentPadding = PaddingValues(bottom = 16.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
                // An absolute path identifies exactly one file on disk, so it gives each row a
                // stable, unique key.
                items(state.files, key = { it.absolutePath }) { file ->
                    Row(
                        Modifier
                            .fillMaxWidth()
                            .clickable(onClickLabel = stringResource(R.string.files_open)) {
                                // The File is rebuilt from the stored path string; StoredFile
                                // keeps only the path.
                                FileOpener.open(context, File(file.absolutePath))
                            }
                            .padding(vertical = 6.dp),
                        verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.spacedBy(12.dp),
                    ) {
                        // The icon gets a null description because the file name beside it already
                        // says what the row is.
                        Icon(iconForKind(file.kind, file.mime), null, tint = primaryContainer)
                        Column(Modifier.weight(1f)) {
                            Text(file.name, style = MelnerioType.bodyLgBold, color = onSurface, maxLines = 1, overflow = TextOverflow.Ellipsis)
                            // The subtitle is the human-readable size, then the kind's name in
                            // lowercase after a middle dot.
                            Text(
                                "${FileFormat.humanSize(file.sizeBytes)} · ${file.kind.name.lowercase()}",
                                style = MelnerioType.bodyMd,
                                color = onSurfaceVariant,
                            )
                        }
                        // This does not delete anything; it only sets pendingDelete, which shows
                        // the dialog below.
                        IconButton(onClick = { viewModel.askDelete(file) }) {
                            Icon(Icons.Outlined.Delete, stringResource(R.string.files_delete), tint = onSurfaceVariant)
                        }
                    }
                }
            }
        }
    }
    // The dialog sits outside the Column so it appears over either branch. The let value is unused
    // because confirmDelete reads the pending file from state itself.
    state.pendingDelete?.let {
        ConfirmDialog(
            title = stringResource(R.string.files_delete_title),
            message = stringResource(R.string.files_delete_message),
            confirmLabel = stringResource(R.string.files_delete),
            destructive = true,
            onConfirm = viewModel::confirmDelete,
            onDismiss = viewModel::dismissDelete,
        )
    }
}
