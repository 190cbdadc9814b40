package ru.melnerio.agents.domain.model

/** Статус доставки сообщения (галочки). */
enum class Delivery { SENT, DELIVERED, READ, ERROR }
