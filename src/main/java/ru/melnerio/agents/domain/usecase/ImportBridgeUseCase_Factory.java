/*
 * Builds ImportBridgeUseCase objects for Dagger from two providers, one for AgentRepository and
 * one for SessionRepository. get() pulls one value from each provider and passes both to
 * newInstance, which calls the constructor with the agent repository first and the session
 * repository second.
 */
package ru.melnerio.agents.domain.usecase;

import dagger.internal.Factory;

import javax.inject.Provider;

import ru.melnerio.agents.domain.repository.AgentRepository;
import ru.melnerio.agents.domain.repository.SessionRepository;

public final class ImportBridgeUseCase_Factory implements Factory<ImportBridgeUseCase> {
  private final Provider<AgentRepository> agentsProvider;

  private final Provider<SessionRepository> sessionProvider;

  public ImportBridgeUseCase_Factory(Provider<AgentRepository> agentsProvider,
      Provider<SessionRepository> sessionProvider) {
    this.agentsProvider = agentsProvider;
    this.sessionProvider = sessionProvider;
  }

  @Override
  public ImportBridgeUseCase get() {
    // The argument order must match the constructor, agents then session; each call builds a new
    // use case.
    return newInstance(agentsProvider.get(), sessionProvider.get());
  }

  public static ImportBridgeUseCase_Factory create(Provider<AgentRepository> agentsProvider,
      Provider<SessionRepository> sessionProvider) {
    return new ImportBridgeUseCase_Factory(agentsProvider, sessionProvider);
  }

  /**
   * Lets callers build the use case directly from ready repositories without going through
   * providers.
   */
  public static ImportBridgeUseCase newInstance(AgentRepository agents, SessionRepository session) {
    return new ImportBridgeUseCase(agents, session);
  }
}
