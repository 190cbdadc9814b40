/*
 * Binds each domain repository interface to its data-layer implementation, so consumers inject
 * only the interface. Each binding is @Singleton, so one implementation instance is shared across
 * the component. Dagger must be able to construct each implementation class to supply the impl
 * parameter.
 */
package ru.melnerio.agents.di

import dagger.Binds
import dagger.Module
import javax.inject.Singleton
import ru.melnerio.agents.data.repository.AgentRepositoryImpl
import ru.melnerio.agents.data.repository.AuthRepositoryImpl
import ru.melnerio.agents.data.repository.SessionRepositoryImpl
import ru.melnerio.agents.domain.repository.AgentRepository
import ru.melnerio.agents.domain.repository.AuthRepository
import ru.melnerio.agents.domain.repository.SessionRepository

/** Связывание интерфейсов репозиториев с реализациями (через @Binds). */
@Module
abstract class RepositoryModule {

    @Binds @Singleton
    abstract fun bindAuthRepository(impl: AuthRepositoryImpl): AuthRepository

    @Binds @Singleton
    abstract fun bindAgentRepository(impl: AgentRepositoryImpl): AgentRepository

    @Binds @Singleton
    abstract fun bindSessionRepository(impl: SessionRepositoryImpl): SessionRepository
}
