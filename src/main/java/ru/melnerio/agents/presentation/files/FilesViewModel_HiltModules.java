/*
 * Declares the two Dagger modules that enter FilesViewModel into Hilt's ViewModel map and its
 * key-set map, both under the FilesViewModel.class key.
 */
package ru.melnerio.agents.presentation.files;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class FilesViewModel_HiltModules {
  private FilesViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @dagger.hilt.android.internal.lifecycle.HiltViewModelMap
    @LazyClassKey(FilesViewModel.class)
    public abstract ViewModel binds(FilesViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @dagger.hilt.android.internal.lifecycle.HiltViewModelMap.KeySet
    @LazyClassKey(FilesViewModel.class)
    public static boolean provide() {
      // The value is always true and carries no data; only the presence of the
      // FilesViewModel.class key in the KeySet map matters.
      return true;
    }
  }
}
