/*
 * Builds SendMessageUseCase objects for Dagger: get() asks the stored AgentRepository provider for
 * a repository and passes it to newInstance, which calls the constructor.
 */
package ru.melnerio.agents.domain.usecase;

import dagger.internal.Factory;

import javax.inject.Provider;

import ru.melnerio.agents.domain.repository.AgentRepository;

public final class SendMessageUseCase_Factory implements Factory<SendMessageUseCase> {
  private final Provider<AgentRepository> repoProvider;

  public SendMessageUseCase_Factory(Provider<AgentRepository> repoProvider) {
    this.repoProvider = repoProvider;
  }

  @Override
  public SendMessageUseCase get() {
    // Each call makes a new use case; whether the repository is shared depends on the provider's
    // binding.
    return newInstance(repoProvider.get());
  }

  public static SendMessageUseCase_Factory create(Provider<AgentRepository> repoProvider) {
    return new SendMessageUseCase_Factory(repoProvider);
  }

  public static SendMessageUseCase newInstance(AgentRepository repo) {
    return new SendMessageUseCase(repo);
  }
}
