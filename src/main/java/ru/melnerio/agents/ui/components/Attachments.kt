/*
 * Renders chat attachments as Compose tiles and provides a full-screen image viewer.
 * AttachmentTile branches on the attachment kind. Images become a cropped thumbnail loaded by
 * Coil's AsyncImage. Audio becomes a player-style row. Every other kind becomes a file card, whose
 * icon comes from iconForKind and whose size line comes from FileFormat.humanSize. The caller's
 * downloading flag only changes what is drawn: a dimmed spinner over images, or a small spinner in
 * place of the open icon on file cards. ImageViewerOverlay stands apart from the tiles: the caller
 * shows it and removes it when onDismiss fires.
 */
package ru.melnerio.agents.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Article
import androidx.compose.material.icons.automirrored.filled.InsertDriveFile
import androidx.compose.material.icons.automirrored.outlined.OpenInNew
import androidx.compose.material.icons.filled.Archive
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.GraphicEq
import androidx.compose.material.icons.filled.Movie
import androidx.compose.material.icons.filled.PictureAsPdf
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import coil.compose.AsyncImage

import ru.melnerio.agents.domain.model.Attachment
import ru.melnerio.agents.domain.model.AttachmentKind
import ru.melnerio.agents.ui.theme.MelnerioShape
import ru.melnerio.agents.ui.theme.MelnerioType
import ru.melnerio.agents.ui.theme.glassStroke
import ru.melnerio.agents.ui.theme.onSurface
import ru.melnerio.agents.ui.theme.onSurfaceVariant
import ru.melnerio.agents.ui.theme.outline
import ru.melnerio.agents.ui.theme.primaryContainer
import ru.melnerio.agents.ui.theme.scrim
import ru.melnerio.agents.ui.theme.surfaceContainer
import ru.melnerio.agents.ui.theme.surfaceContainerHigh
import ru.melnerio.agents.util.FileFormat

/**
 * Picks the icon for a kind. The mime value only matters for DOC; the other kinds ignore it.
 */
fun iconForKind(kind: AttachmentKind, mime: String): ImageVector = when (kind) {
    AttachmentKind.IMAGE -> Icons.AutoMirrored.Filled.Article
    AttachmentKind.AUDIO -> Icons.Filled.GraphicEq
    AttachmentKind.VIDEO -> Icons.Filled.Movie
    AttachmentKind.ARCHIVE -> Icons.Filled.Archive
    AttachmentKind.TEXT -> Icons.AutoMirrored.Filled.Article
    // The match is exact and case-sensitive. Only "application/pdf" gets the PDF icon, while
    // "application/PDF" or a value with parameters appended falls back to the generic file icon.
    AttachmentKind.DOC ->
        if (mime == "application/pdf") Icons.Filled.PictureAsPdf else Icons.AutoMirrored.Filled.InsertDriveFile
    AttachmentKind.OTHER -> Icons.AutoMirrored.Filled.InsertDriveFile
}

/**
 * Плитка вложения [Attachment]: картинка — эскиз (тап -> onOpen),
 * аудио — player-плитка с кнопкой Play, прочее — файловая карточка (тап -> onOpen).
 */
@Composable
fun AttachmentTile(
    attachment: Attachment,
    onOpen: () -> Unit,
    modifier: Modifier = Modifier,
    downloading: Boolean = false,
) {
    // Only IMAGE and AUDIO get their own layouts. TEXT, DOC, ARCHIVE, VIDEO and OTHER all fall to
    // FileCard in the else branch.
    when (attachment.kind) {
        // The frame is a fixed 220 by 160 dp. The clip comes before background, border and
        // clickable, so the fill and the ripple follow the card's rounded shape.
        AttachmentKind.IMAGE ->
            Box(
                modifier = modifier
                    .width(220.dp)
                    .height(160.dp)
                    .clip(MelnerioShape.card)
                    .background(surfaceContainer)
                    .border(1.dp, glassStroke, MelnerioShape.card)
                    .clickable(onClick = onOpen),
                contentAlignment = Alignment.Center,
            ) {
                // Crop scales the image until it covers the whole frame and cuts off the overflow,
                // so thumbnails of any aspect ratio share the same size.
                AsyncImage(
                    model = attachment.url,
                    contentDescription = attachment.name,
                    modifier = Modifier.fillMaxSize(),
                    contentScale = ContentScale.Crop,
                )
                // The scrim is declared after the image, so it is drawn on top of it inside the
                // Box.
                if (downloading) SpinnerScrim()
            }
        // The attachment name is passed as the label text. The tile receives neither onOpen nor
        // downloading, so audio tiles here do not react to taps or show progress.
        AttachmentKind.AUDIO -> AudioPlayerTile(durationLabel = attachment.name, modifier = modifier)
        else -> FileCard(
            name = attachment.name,
            meta = FileFormat.humanSize(attachment.sizeBytes),
            icon = iconForKind(attachment.kind, attachment.mime),
            downloading = downloading,
            onOpen = onOpen,
            modifier = modifier,
        )
    }
}

/**
 * The card stays clickable while downloading, so onOpen can fire again during a download. The
 * downloading flag only swaps the trailing open icon for a spinner.
 */
@Composable
private fun FileCard(
    name: String,
    meta: String,
    icon: ImageVector,
    downloading: Boolean,
    onOpen: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // The padding comes after clickable, so the padded margin is still part of the touch target.
    Row(
        modifier = modifier
            .width(260.dp)
            .clip(MelnerioShape.card)
            .background(surfaceContainer)
            .border(1.dp, glassStroke, MelnerioShape.card)
            .clickable(onClick = onOpen)
            .padding(12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Box(
            modifier = Modifier
                .size(40.dp)
                .clip(MelnerioShape.default)
                .background(surfaceContainerHigh),
            contentAlignment = Alignment.Center,
        ) {
            Icon(icon, null, Modifier.size(22.dp), tint = primaryContainer)
        }
        // weight(1f) gives the text column all the width left after the 40 dp badge and the 20 dp
        // trailing indicator. A long name therefore ellipsizes on one line instead of pushing the
        // indicator out.
        Column(modifier = Modifier.padding(horizontal = 12.dp).weight(1f)) {
            Text(
                name,
                color = onSurface,
                style = MelnerioType.bodyMd,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
            Text(meta, color = outline, style = MelnerioType.labelCaps)
        }
        if (downloading) {
            CircularProgressIndicator(
                modifier = Modifier.size(20.dp),
                strokeWidth = 2.dp,
                color = primaryContainer,
            )
        } else {
            Icon(
                Icons.AutoMirrored.Outlined.OpenInNew,
                "Открыть",
                Modifier.size(20.dp),
                tint = onSurfaceVariant,
            )
        }
    }
}

/**
 * A dimming layer with a centered spinner. fillMaxSize makes it match its parent, which here is
 * the 220 by 160 dp image frame.
 */
@Composable
private fun SpinnerScrim() {
    Box(
        modifier = Modifier.fillMaxSize().background(scrim),
        contentAlignment = Alignment.Center,
    ) {
        CircularProgressIndicator(
            modifier = Modifier.size(28.dp),
            strokeWidth = 2.dp,
            color = primaryContainer,
        )
    }
}

/**
 * A static player look with no click handlers and no playback state, so the play button is only
 * drawn here. The label is shown as given, in a code-style font.
 */
@Composable
fun AudioPlayerTile(durationLabel: String, modifier: Modifier = Modifier) {
    Row(
        modifier = modifier
            .width(220.dp)
            .clip(MelnerioShape.card)
            .background(surfaceContainer)
            .border(1.dp, glassStroke, MelnerioShape.card)
            .padding(12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Box(
            modifier = Modifier
                .size(40.dp)
                .clip(CircleShape)
                .background(primaryContainer),
            contentAlignment = Alignment.Center,
        ) {
            Icon(Icons.Filled.PlayArrow, "Воспроизвести", Modifier.size(24.dp), tint = onSurface)
        }
        // weight(1f) makes the waveform icon take the leftover row width. This keeps the label
        // pushed to the end whatever its length.
        Icon(
            Icons.Filled.GraphicEq,
            null,
            Modifier.padding(start = 12.dp).weight(1f),
            tint = onSurfaceVariant,
        )
        Text(
            durationLabel,
            color = onSurfaceVariant,
            style = MelnerioType.codeSm,
            maxLines = 1,
            modifier = Modifier.padding(start = 8.dp),
        )
    }
}

/** Полноэкранный просмотр картинки. Тап в любом месте — закрыть. */
@Composable
fun ImageViewerOverlay(
    model: Any,
    title: String?,
    onDismiss: () -> Unit,
) {
    // The whole backdrop is clickable, so a tap anywhere, including on the image itself, calls
    // onDismiss.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(scrim)
            .clickable(onClick = onDismiss),
        contentAlignment = Alignment.Center,
    ) {
        // Fit keeps the whole image visible at full width minus 12 dp padding and preserves its
        // aspect ratio, unlike the thumbnail's Crop.
        AsyncImage(
            model = model,
            contentDescription = title,
            modifier = Modifier.fillMaxWidth().padding(12.dp),
            contentScale = ContentScale.Fit,
        )
        // The close button is declared after the image, so it draws above it at the top-end
        // corner.
        Box(
            modifier = Modifier.fillMaxWidth().align(Alignment.TopEnd).padding(16.dp),
            contentAlignment = Alignment.TopEnd,
        ) {
            // The button has its own clickable with the same onDismiss. A tap on it therefore
            // dismisses once without depending on the backdrop's handler.
            Box(
                modifier = Modifier
                    .size(40.dp)
                    .clip(CircleShape)
                    .background(surfaceContainerHigh)
                    .clickable(onClick = onDismiss),
                contentAlignment = Alignment.Center,
            ) {
                Icon(Icons.Filled.Close, "Закрыть", Modifier.size(22.dp), tint = onSurface)
            }
        }
    }
}
