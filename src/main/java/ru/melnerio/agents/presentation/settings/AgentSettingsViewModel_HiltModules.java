/*
 * Registers AgentSettingsViewModel with Hilt's view model lookup: BindsModule puts the instance
 * into a map under a lazy class key as a plain ViewModel, and KeyModule adds a matching entry to
 * the key set.
 */
package ru.melnerio.agents.presentation.settings;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class AgentSettingsViewModel_HiltModules {
  private AgentSettingsViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    /**
     * Adds no construction logic; it just exposes the injected view model under its ViewModel
     * supertype.
     */
    @Binds
    @IntoMap
    @dagger.hilt.android.internal.lifecycle.HiltViewModelMap
    @LazyClassKey(AgentSettingsViewModel.class)
    public abstract ViewModel binds(AgentSettingsViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @dagger.hilt.android.internal.lifecycle.HiltViewModelMap.KeySet
    @LazyClassKey(AgentSettingsViewModel.class)
    public static boolean provide() {
      return true;
    }
  }
}
