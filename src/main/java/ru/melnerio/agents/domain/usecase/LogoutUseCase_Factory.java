/*
 * Builds LogoutUseCase objects for Dagger: get() asks the stored AuthRepository provider for a
 * repository and passes it to newInstance, which calls the constructor.
 */
package ru.melnerio.agents.domain.usecase;

import dagger.internal.Factory;

import javax.inject.Provider;

import ru.melnerio.agents.domain.repository.AuthRepository;

public final class LogoutUseCase_Factory implements Factory<LogoutUseCase> {
  private final Provider<AuthRepository> authProvider;

  public LogoutUseCase_Factory(Provider<AuthRepository> authProvider) {
    this.authProvider = authProvider;
  }

  @Override
  public LogoutUseCase get() {
    // Each call makes a new use case; any sharing of the repository comes from the provider's
    // binding.
    return newInstance(authProvider.get());
  }

  public static LogoutUseCase_Factory create(Provider<AuthRepository> authProvider) {
    return new LogoutUseCase_Factory(authProvider);
  }

  public static LogoutUseCase newInstance(AuthRepository auth) {
    return new LogoutUseCase(auth);
  }
}
