/*
 * Binds a ChatViewModel as a one-argument reference to onAttachmentClick, and invoke forwards each
 * Attachment it receives to that method.
 */
package ru.melnerio.agents.presentation.chat

import kotlin.jvm.internal.FunctionReferenceImpl
import ru.melnerio.agents.domain.model.Attachment

private class ChatViewModelAttachmentClick(receiver: Any) : FunctionReferenceImpl(
    1,
    receiver,
    ChatViewModel::class.java,
    "onAttachmentClick",
    "onAttachmentClick(Lru/melnerio/agents/domain/model/Attachment;)V",
    0
) {
    /**
     * Throws ClassCastException if the receiver is not a ChatViewModel.
     */
    fun invoke(attachment: Attachment) {
        (receiver as ChatViewModel).onAttachmentClick(attachment)
    }
}
