/*
 * Registers AgentsViewModel with Hilt's view model lookup through two Dagger modules. BindsModule
 * adds the view model into a map of ViewModel bindings keyed by its class, and KeyModule adds a
 * matching entry, keyed by the same class, to Hilt's key set.
 */
package ru.melnerio.agents.presentation.agents;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Module;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class AgentsViewModel_HiltModules {
  /**
   * Only a holder for the nested modules; the private constructor keeps it from being
   * instantiated.
   */
  private AgentsViewModel_HiltModules() {
  }

  @Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @dagger.hilt.android.internal.lifecycle.HiltViewModelMap
    @LazyClassKey(AgentsViewModel.class)
    public abstract ViewModel binds(AgentsViewModel vm);
  }

  @Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @dagger.hilt.android.internal.lifecycle.HiltViewModelMap.KeySet
    @LazyClassKey(AgentsViewModel.class)
    public static boolean provide() {
      // The boolean only fills the key set entry; the class key is what records the view model.
      return true;
    }
  }
}
