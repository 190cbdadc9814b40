/*
 * Builds GetAgentsUseCase objects for Dagger: get() asks the stored AgentRepository provider for a
 * repository and hands it to newInstance, which calls the use case constructor.
 */
package ru.melnerio.agents.domain.usecase;

import dagger.internal.Factory;

import javax.inject.Provider;

import ru.melnerio.agents.domain.repository.AgentRepository;

public final class GetAgentsUseCase_Factory implements Factory<GetAgentsUseCase> {
  private final Provider<AgentRepository> repoProvider;

  public GetAgentsUseCase_Factory(Provider<AgentRepository> repoProvider) {
    this.repoProvider = repoProvider;
  }

  @Override
  public GetAgentsUseCase get() {
    // Each call makes a new use case; whether the repository is shared depends on how its provider
    // is bound.
    return newInstance(repoProvider.get());
  }

  public static GetAgentsUseCase_Factory create(Provider<AgentRepository> repoProvider) {
    return new GetAgentsUseCase_Factory(repoProvider);
  }

  public static GetAgentsUseCase newInstance(AgentRepository repo) {
    return new GetAgentsUseCase(repo);
  }
}
