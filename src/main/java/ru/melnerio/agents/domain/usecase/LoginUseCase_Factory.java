/*
 * Builds LoginUseCase objects for Dagger from three providers, for AuthRepository, AgentRepository
 * and SessionRepository. get() pulls one value from each provider in that order and passes them to
 * newInstance, which calls the constructor. The static create and newInstance methods let code
 * build either the factory or the use case without an instance of this class.
 */
package ru.melnerio.agents.domain.usecase;

import dagger.internal.Factory;

import javax.inject.Provider;

import ru.melnerio.agents.domain.repository.AgentRepository;
import ru.melnerio.agents.domain.repository.AuthRepository;
import ru.melnerio.agents.domain.repository.SessionRepository;

public final class LoginUseCase_Factory implements Factory<LoginUseCase> {
  private final Provider<AuthRepository> authProvider;

  private final Provider<AgentRepository> agentsProvider;

  private final Provider<SessionRepository> sessionProvider;

  public LoginUseCase_Factory(Provider<AuthRepository> authProvider,
      Provider<AgentRepository> agentsProvider, Provider<SessionRepository> sessionProvider) {
    this.authProvider = authProvider;
    this.agentsProvider = agentsProvider;
    this.sessionProvider = sessionProvider;
  }

  @Override
  public LoginUseCase get() {
    // Providers are read left to right, auth, agents, session, matching the constructor's
    // parameter order; each call yields a new use case.
    return newInstance(authProvider.get(), agentsProvider.get(), sessionProvider.get());
  }

  public static LoginUseCase_Factory create(Provider<AuthRepository> authProvider,
      Provider<AgentRepository> agentsProvider, Provider<SessionRepository> sessionProvider) {
    return new LoginUseCase_Factory(authProvider, agentsProvider, sessionProvider);
  }

  /**
   * Builds the use case directly from ready repositories without going through providers.
   */
  public static LoginUseCase newInstance(AuthRepository auth, AgentRepository agents,
      SessionRepository session) {
    return new LoginUseCase(auth, agents, session);
  }
}
