/*
 * Declares the hook an activity-level component uses to inject MainActivity's fields.
 */
package ru.melnerio.agents;

public interface MainActivity_GeneratedInjector {
  void injectMainActivity(MainActivity mainActivity);
}
