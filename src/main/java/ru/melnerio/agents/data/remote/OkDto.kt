package ru.melnerio.agents.data.remote

import kotlinx.serialization.Serializable

/**
 * Ответ с одним полем-флагом `{"ok": true|false}`; при отсутствии поля — `false`.
 */
@Serializable
data class OkDto(val ok: Boolean = false)
