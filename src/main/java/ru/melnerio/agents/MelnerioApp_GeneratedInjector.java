/*
 * Declares the hook the singleton component uses to inject MelnerioApp.
 */
package ru.melnerio.agents;

public interface MelnerioApp_GeneratedInjector {
  void injectMelnerioApp(MelnerioApp melnerioApp);
}
