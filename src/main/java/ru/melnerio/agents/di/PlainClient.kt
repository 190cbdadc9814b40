package ru.melnerio.agents.di

import javax.inject.Qualifier
import kotlin.annotation.AnnotationRetention
import kotlin.annotation.Retention

/** Клиент без аутентификации. */
@Qualifier
@Retention(AnnotationRetention.BINARY)
annotation class PlainClient
