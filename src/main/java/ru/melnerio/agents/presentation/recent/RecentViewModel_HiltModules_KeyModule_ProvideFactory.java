/*
 * Exposes RecentViewModel_HiltModules.KeyModule's key-set flag as a Dagger factory that needs no
 * inputs, so one shared instance serves every caller.
 */
package ru.melnerio.agents.presentation.recent;

import dagger.internal.Factory;

public final class RecentViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static RecentViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return RecentViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * The holder defers creating that instance until create() first touches it, relying on JVM class
   * initialization for thread-safe lazy setup.
   */
  private static final class InstanceHolder {
    private static final RecentViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new RecentViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
