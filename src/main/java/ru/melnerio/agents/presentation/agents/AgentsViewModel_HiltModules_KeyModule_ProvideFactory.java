/*
 * Supplies KeyModule's boolean to Dagger as a Factory; get() and the static provide() both
 * delegate to KeyModule.provide(), and create() hands out one shared factory instance.
 */
package ru.melnerio.agents.presentation.agents;

import dagger.internal.Factory;

public final class AgentsViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static AgentsViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return AgentsViewModel_HiltModules.KeyModule.provide();
  }

  private static final class InstanceHolder {
    /**
     * The JVM initializes the holder class once, on the first create() call, so every caller gets
     * this same instance.
     */
    private static final AgentsViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new AgentsViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
