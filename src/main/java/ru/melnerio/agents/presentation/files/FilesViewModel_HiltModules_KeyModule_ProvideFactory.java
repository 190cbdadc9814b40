/*
 * Exposes KeyModule.provide() as a Factory<Boolean> backed by one shared instance.
 */
package ru.melnerio.agents.presentation.files;

import dagger.internal.Factory;

public final class FilesViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    // Boxes the always-true result of provide() into a Boolean.
    return provide();
  }

  public static FilesViewModel_HiltModules_KeyModule_ProvideFactory create() {
    // Returns the same instance on each call. The JVM initialises the holder class on first
    // access, which makes that initialisation lazy and thread-safe.
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return FilesViewModel_HiltModules.KeyModule.provide();
  }

  private static final class InstanceHolder {
    private static final FilesViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new FilesViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
