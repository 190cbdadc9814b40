/*
 * Builds GetHistoryUseCase objects for Dagger: get() asks the stored AgentRepository provider for
 * a repository and passes it to newInstance, which runs the constructor.
 */
package ru.melnerio.agents.domain.usecase;

import dagger.internal.Factory;

import javax.inject.Provider;

import ru.melnerio.agents.domain.repository.AgentRepository;

public final class GetHistoryUseCase_Factory implements Factory<GetHistoryUseCase> {
  private final Provider<AgentRepository> repoProvider;

  public GetHistoryUseCase_Factory(Provider<AgentRepository> repoProvider) {
    this.repoProvider = repoProvider;
  }

  @Override
  public GetHistoryUseCase get() {
    // Each call makes a new use case; whether the repository is shared depends on the provider's
    // own binding.
    return newInstance(repoProvider.get());
  }

  public static GetHistoryUseCase_Factory create(Provider<AgentRepository> repoProvider) {
    return new GetHistoryUseCase_Factory(repoProvider);
  }

  public static GetHistoryUseCase newInstance(AgentRepository repo) {
    return new GetHistoryUseCase(repo);
  }
}
