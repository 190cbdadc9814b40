package ru.melnerio.agents.data.remote

import java.io.IOException

/**
 * Кидается, когда мост не настроен. An IOException, so OkHttp fails the call with it instead of
 * rethrowing it on its dispatcher thread, which would kill the app.
 */
class NoSessionException : IOException("No bridge configured")
