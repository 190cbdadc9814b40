/*
 * Builds UploadFileUseCase objects for Dagger: get() asks the stored AgentRepository provider for
 * a repository and passes it to newInstance, which calls the constructor.
 */
package ru.melnerio.agents.domain.usecase;

import dagger.internal.Factory;

import javax.inject.Provider;

import ru.melnerio.agents.domain.repository.AgentRepository;

public final class UploadFileUseCase_Factory implements Factory<UploadFileUseCase> {
  private final Provider<AgentRepository> repoProvider;

  public UploadFileUseCase_Factory(Provider<AgentRepository> repoProvider) {
    this.repoProvider = repoProvider;
  }

  @Override
  public UploadFileUseCase get() {
    // Each call makes a new use case; whether the repository is shared depends on the provider's
    // binding.
    return newInstance(repoProvider.get());
  }

  public static UploadFileUseCase_Factory create(Provider<AgentRepository> repoProvider) {
    return new UploadFileUseCase_Factory(repoProvider);
  }

  public static UploadFileUseCase newInstance(AgentRepository repo) {
    return new UploadFileUseCase(repo);
  }
}
