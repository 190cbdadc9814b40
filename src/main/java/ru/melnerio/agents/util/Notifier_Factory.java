/*
 * Creates a Notifier from the Context its provider supplies, asking that provider again on each
 * get(), so no Notifier is cached here.
 */
package ru.melnerio.agents.util;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class Notifier_Factory implements Factory<Notifier> {
  private final Provider<Context> contextProvider;

  public Notifier_Factory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public Notifier get() {
    return newInstance(contextProvider.get());
  }

  public static Notifier_Factory create(Provider<Context> contextProvider) {
    return new Notifier_Factory(contextProvider);
  }

  /**
   * Static path for building a Notifier when the caller already holds a Context.
   */
  public static Notifier newInstance(Context context) {
    return new Notifier(context);
  }
}
