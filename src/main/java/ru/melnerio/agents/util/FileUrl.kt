package ru.melnerio.agents.util

import okhttp3.HttpUrl.Companion.toHttpUrlOrNull

/** Bridge-relative links → absolute URLs. */
object FileUrl {
    /** Absolute [url]s are kept; relative ones are resolved against [base] (kept as is when [base] is not a URL). */
    fun resolve(base: String, url: String): String =
        if ("://" in url) url else base.toHttpUrlOrNull()?.resolve(url)?.toString() ?: url
}
