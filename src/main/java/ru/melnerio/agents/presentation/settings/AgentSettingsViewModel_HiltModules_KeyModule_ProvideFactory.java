/*
 * Wraps the settings KeyModule.provide() as a stateless Dagger factory, so get() always yields
 * true boxed as a Boolean.
 */
package ru.melnerio.agents.presentation.settings;

import dagger.internal.Factory;

public final class AgentSettingsViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  /**
   * Every call returns the same holder-initialized instance, which works because the factory keeps
   * no state.
   */
  public static AgentSettingsViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return AgentSettingsViewModel_HiltModules.KeyModule.provide();
  }

  private static final class InstanceHolder {
    private static final AgentSettingsViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new AgentSettingsViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
