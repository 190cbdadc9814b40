/*
 * Builds StreamMessageUseCase objects for Dagger: get() asks the stored AgentRepository provider
 * for a repository and passes it to newInstance, which calls the constructor.
 */
package ru.melnerio.agents.domain.usecase;

import dagger.internal.Factory;

import javax.inject.Provider;

import ru.melnerio.agents.domain.repository.AgentRepository;

public final class StreamMessageUseCase_Factory implements Factory<StreamMessageUseCase> {
  private final Provider<AgentRepository> repoProvider;

  public StreamMessageUseCase_Factory(Provider<AgentRepository> repoProvider) {
    this.repoProvider = repoProvider;
  }

  @Override
  public StreamMessageUseCase get() {
    // Each call makes a new use case; whether the repository is shared across calls depends on the
    // provider's binding.
    return newInstance(repoProvider.get());
  }

  public static StreamMessageUseCase_Factory create(Provider<AgentRepository> repoProvider) {
    return new StreamMessageUseCase_Factory(repoProvider);
  }

  public static StreamMessageUseCase newInstance(AgentRepository repo) {
    return new StreamMessageUseCase(repo);
  }
}
