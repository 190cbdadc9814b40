/*
 * Builds AgentSettingsViewModel for Dagger from a SavedStateHandle and the agent cache store, each
 * fetched again from its provider on every get().
 */
package ru.melnerio.agents.presentation.settings;

import androidx.lifecycle.SavedStateHandle;

import dagger.internal.Factory;

import javax.inject.Provider;

import ru.melnerio.agents.data.repository.AgentCacheStore;

public final class AgentSettingsViewModel_Factory implements Factory<AgentSettingsViewModel> {
  private final Provider<SavedStateHandle> savedStateProvider;

  private final Provider<AgentCacheStore> cacheProvider;

  public AgentSettingsViewModel_Factory(Provider<SavedStateHandle> savedStateProvider,
      Provider<AgentCacheStore> cacheProvider) {
    this.savedStateProvider = savedStateProvider;
    this.cacheProvider = cacheProvider;
  }

  @Override
  public AgentSettingsViewModel get() {
    // Delegating to newInstance keeps both construction paths identical; providers are queried in
    // constructor order, saved state before cache.
    return newInstance(savedStateProvider.get(), cacheProvider.get());
  }

  public static AgentSettingsViewModel_Factory create(
      Provider<SavedStateHandle> savedStateProvider, Provider<AgentCacheStore> cacheProvider) {
    return new AgentSettingsViewModel_Factory(savedStateProvider, cacheProvider);
  }

  /**
   * Static path for callers that already hold both dependencies and need no providers.
   */
  public static AgentSettingsViewModel newInstance(SavedStateHandle savedState,
      AgentCacheStore cache) {
    return new AgentSettingsViewModel(savedState, cache);
  }
}
