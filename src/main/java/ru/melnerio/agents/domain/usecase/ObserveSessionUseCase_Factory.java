/*
 * Builds ObserveSessionUseCase objects for Dagger: get() takes a SessionRepository from the stored
 * provider and passes it to newInstance, which runs the constructor.
 */
package ru.melnerio.agents.domain.usecase;

import dagger.internal.Factory;

import javax.inject.Provider;

import ru.melnerio.agents.domain.repository.SessionRepository;

public final class ObserveSessionUseCase_Factory implements Factory<ObserveSessionUseCase> {
  private final Provider<SessionRepository> sessionProvider;

  public ObserveSessionUseCase_Factory(Provider<SessionRepository> sessionProvider) {
    this.sessionProvider = sessionProvider;
  }

  @Override
  public ObserveSessionUseCase get() {
    // Each call makes a new use case; whether the session repository is the same object each time
    // depends on how its provider is scoped.
    return newInstance(sessionProvider.get());
  }

  public static ObserveSessionUseCase_Factory create(Provider<SessionRepository> sessionProvider) {
    return new ObserveSessionUseCase_Factory(sessionProvider);
  }

  public static ObserveSessionUseCase newInstance(SessionRepository session) {
    return new ObserveSessionUseCase(session);
  }
}
