/*
 * Serializable tenant record of id and name, each defaulting to empty.
 */
package ru.melnerio.agents.data.remote

import kotlinx.serialization.Serializable

@Serializable
data class TenantDto(val id: String = "", val name: String = "")
