/*
 * Author of a ChatMessage: either the user or the agent.
 */
package ru.melnerio.agents.domain.model

enum class ChatRole { USER, AGENT }
