/*
 * Builds AgentsViewModel objects for Dagger from two providers, one for GetAgentsUseCase and one
 * for AgentCacheStore. get() pulls one value from each provider and passes them to newInstance,
 * which calls the view model constructor with the use case first and the cache second.
 */
package ru.melnerio.agents.presentation.agents;

import dagger.internal.Factory;

import javax.inject.Provider;

import ru.melnerio.agents.data.repository.AgentCacheStore;
import ru.melnerio.agents.domain.usecase.GetAgentsUseCase;

public final class AgentsViewModel_Factory implements Factory<AgentsViewModel> {
  private final Provider<GetAgentsUseCase> getAgentsProvider;

  private final Provider<AgentCacheStore> cacheProvider;

  public AgentsViewModel_Factory(Provider<GetAgentsUseCase> getAgentsProvider,
      Provider<AgentCacheStore> cacheProvider) {
    this.getAgentsProvider = getAgentsProvider;
    this.cacheProvider = cacheProvider;
  }

  @Override
  public AgentsViewModel get() {
    // Because the GetAgentsUseCase provider is read on each call, every view model can get its own
    // use case instance, unless that binding is scoped.
    return newInstance(getAgentsProvider.get(), cacheProvider.get());
  }

  public static AgentsViewModel_Factory create(Provider<GetAgentsUseCase> getAgentsProvider,
      Provider<AgentCacheStore> cacheProvider) {
    return new AgentsViewModel_Factory(getAgentsProvider, cacheProvider);
  }

  /**
   * Lets callers build the view model directly from a ready use case and cache store.
   */
  public static AgentsViewModel newInstance(GetAgentsUseCase getAgents, AgentCacheStore cache) {
    return new AgentsViewModel(getAgents, cache);
  }
}
