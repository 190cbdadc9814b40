/*
 * Collects OpenFileEvent values and opens each event's file through FileOpener, using the Context
 * given at construction.
 */
package ru.melnerio.agents.presentation.chat

import android.content.Context
import kotlinx.coroutines.flow.FlowCollector
import ru.melnerio.agents.util.FileOpener

private class OpenFileCollector(private val context: Context) : FlowCollector<OpenFileEvent> {
    override suspend fun emit(value: OpenFileEvent) {
        FileOpener.open(context, value.file)
    }
}
