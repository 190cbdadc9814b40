/*
 * Builds RecentViewModel instances for Dagger by pulling one dependency from each of three
 * providers and passing them to the view model's constructor. The providers are kept from
 * construction, and every get() asks all three again, so whether instances are shared depends on
 * how those providers are scoped.
 */
package ru.melnerio.agents.presentation.recent;

import dagger.internal.Factory;

import javax.inject.Provider;

import ru.melnerio.agents.data.local.ChatStore;
import ru.melnerio.agents.data.repository.AgentCacheStore;
import ru.melnerio.agents.domain.usecase.GetAgentsUseCase;

public final class RecentViewModel_Factory implements Factory<RecentViewModel> {
  private final Provider<GetAgentsUseCase> getAgentsProvider;

  private final Provider<AgentCacheStore> cacheProvider;

  private final Provider<ChatStore> chatStoreProvider;

  public RecentViewModel_Factory(Provider<GetAgentsUseCase> getAgentsProvider,
      Provider<AgentCacheStore> cacheProvider, Provider<ChatStore> chatStoreProvider) {
    this.getAgentsProvider = getAgentsProvider;
    this.cacheProvider = cacheProvider;
    this.chatStoreProvider = chatStoreProvider;
  }

  @Override
  public RecentViewModel get() {
    // Providers are read in constructor parameter order: use case, then cache store, then chat
    // store.
    return newInstance(getAgentsProvider.get(), cacheProvider.get(), chatStoreProvider.get());
  }

  public static RecentViewModel_Factory create(Provider<GetAgentsUseCase> getAgentsProvider,
      Provider<AgentCacheStore> cacheProvider, Provider<ChatStore> chatStoreProvider) {
    return new RecentViewModel_Factory(getAgentsProvider, cacheProvider, chatStoreProvider);
  }

  public static RecentViewModel newInstance(GetAgentsUseCase getAgents, AgentCacheStore cache,
      ChatStore chatStore) {
    return new RecentViewModel(getAgents, cache, chatStore);
  }
}
