/*
 * Registers LoginViewModel with Hilt through two Dagger modules keyed by LoginViewModel.class. One
 * binds the instance into the ViewModel map, and the other marks the key as present in the key-set
 * map.
 */
package ru.melnerio.agents.presentation.login;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class LoginViewModel_HiltModules {
  private LoginViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @dagger.hilt.android.internal.lifecycle.HiltViewModelMap
    @LazyClassKey(LoginViewModel.class)
    public abstract ViewModel binds(LoginViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    /**
     * The private constructor keeps the module from being instantiated, since its only member is
     * static.
     */
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @dagger.hilt.android.internal.lifecycle.HiltViewModelMap.KeySet
    @LazyClassKey(LoginViewModel.class)
    public static boolean provide() {
      // Constant true; the entry only records that the key exists.
      return true;
    }
  }
}
