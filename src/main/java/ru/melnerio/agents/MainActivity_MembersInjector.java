/*
 * Fills MainActivity's session field: create wraps a SessionRepository provider, and injectMembers
 * takes one instance from it on each call and writes it.
 */
package ru.melnerio.agents;

import dagger.MembersInjector;

import javax.inject.Provider;

import ru.melnerio.agents.domain.repository.SessionRepository;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava",
    "cast"
})
public final class MainActivity_MembersInjector implements MembersInjector<MainActivity> {
  private final Provider<SessionRepository> sessionProvider;

  public MainActivity_MembersInjector(Provider<SessionRepository> sessionProvider) {
    this.sessionProvider = sessionProvider;
  }

  public static MembersInjector<MainActivity> create(Provider<SessionRepository> sessionProvider) {
    return new MainActivity_MembersInjector(sessionProvider);
  }

  @Override
  public void injectMembers(MainActivity instance) {
    // A fresh get() on each call, so whether instances are shared depends on the provider's
    // binding.
    injectSession(instance, sessionProvider.get());
  }

  public static void injectSession(MainActivity instance, SessionRepository session) {
    // Direct field write, so MainActivity.session must not be private.
    instance.session = session;
  }
}
