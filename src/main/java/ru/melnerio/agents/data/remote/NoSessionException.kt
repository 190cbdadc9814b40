package ru.melnerio.agents.data.remote

/**
 * Кидается, когда мост не настроен.
 */
class NoSessionException : RuntimeException("No bridge configured")
