/*
 * Binds a ChatViewModel as a zero-argument reference to retry, and invoke casts the receiver back
 * and calls it.
 */
package ru.melnerio.agents.presentation.chat

import kotlin.jvm.internal.FunctionReferenceImpl

private class ChatViewModelRetry(receiver: Any) : FunctionReferenceImpl(
    0,
    receiver,
    ChatViewModel::class.java,
    "retry",
    "retry()V",
    0
) {
    fun invoke() {
        (receiver as ChatViewModel).retry()
    }
}
