/*
 * Registers RecentViewModel with Hilt's view model lookup through two Dagger map contributions
 * keyed lazily by its class: one exposes the instance as a ViewModel, the other adds the class to
 * a key set.
 */
package ru.melnerio.agents.presentation.recent;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class RecentViewModel_HiltModules {
  private RecentViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @dagger.hilt.android.internal.lifecycle.HiltViewModelMap
    @LazyClassKey(RecentViewModel.class)
    public abstract ViewModel binds(RecentViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @dagger.hilt.android.internal.lifecycle.HiltViewModelMap.KeySet
    @LazyClassKey(RecentViewModel.class)
    public static boolean provide() {
      // The constant true is only the map value; the key set entry itself records that the view
      // model class is bound.
      return true;
    }
  }
}
