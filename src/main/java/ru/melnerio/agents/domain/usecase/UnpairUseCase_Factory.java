/*
 * Builds UnpairUseCase objects for Dagger: get() takes a SessionRepository from the stored
 * provider and passes it to newInstance, which calls the constructor.
 */
package ru.melnerio.agents.domain.usecase;

import dagger.internal.Factory;

import javax.inject.Provider;

import ru.melnerio.agents.domain.repository.SessionRepository;

public final class UnpairUseCase_Factory implements Factory<UnpairUseCase> {
  private final Provider<SessionRepository> sessionProvider;

  public UnpairUseCase_Factory(Provider<SessionRepository> sessionProvider) {
    this.sessionProvider = sessionProvider;
  }

  @Override
  public UnpairUseCase get() {
    // Each call makes a new use case; whether the session repository is shared depends on the
    // provider's binding.
    return newInstance(sessionProvider.get());
  }

  public static UnpairUseCase_Factory create(Provider<SessionRepository> sessionProvider) {
    return new UnpairUseCase_Factory(sessionProvider);
  }

  public static UnpairUseCase newInstance(SessionRepository session) {
    return new UnpairUseCase(session);
  }
}
