/*
 * Attachment categories; attachmentKindOf maps "document" to DOC and any unknown string to OTHER.
 */
package ru.melnerio.agents.domain.model

enum class AttachmentKind { IMAGE, DOC, AUDIO, VIDEO, ARCHIVE, TEXT, OTHER }
