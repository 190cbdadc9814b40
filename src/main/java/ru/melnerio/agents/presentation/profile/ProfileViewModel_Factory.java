/*
 * Creates ProfileViewModel instances from seven Providers: a session repository, an agent
 * repository, unpair and logout use cases, a kotlinx Json instance, the app preferences and an
 * Android Context. Constructing the factory or calling create() only stores the Providers. Each
 * get() resolves all seven in order and passes them to newInstance(), which invokes the
 * ProfileViewModel constructor.
 */
package ru.melnerio.agents.presentation.profile;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

import kotlinx.serialization.json.Json;

import ru.melnerio.agents.data.local.AppPrefs;
import ru.melnerio.agents.domain.repository.AgentRepository;
import ru.melnerio.agents.domain.repository.SessionRepository;
import ru.melnerio.agents.domain.usecase.LogoutUseCase;
import ru.melnerio.agents.domain.usecase.UnpairUseCase;

public final class ProfileViewModel_Factory implements Factory<ProfileViewModel> {
  private final Provider<SessionRepository> sessionProvider;

  private final Provider<AgentRepository> repoProvider;

  private final Provider<UnpairUseCase> unpairProvider;

  private final Provider<LogoutUseCase> logoutProvider;

  private final Provider<Json> jsonProvider;

  private final Provider<AppPrefs> prefsProvider;

  /**
   * Supplies the Context that ProfileViewModel receives as appContext; which Context it returns is
   * decided by how this Provider is bound.
   */
  private final Provider<Context> appContextProvider;

  public ProfileViewModel_Factory(Provider<SessionRepository> sessionProvider,
      Provider<AgentRepository> repoProvider, Provider<UnpairUseCase> unpairProvider,
      Provider<LogoutUseCase> logoutProvider, Provider<Json> jsonProvider,
      Provider<AppPrefs> prefsProvider, Provider<Context> appContextProvider) {
    this.sessionProvider = sessionProvider;
    this.repoProvider = repoProvider;
    this.unpairProvider = unpairProvider;
    this.logoutProvider = logoutProvider;
    this.jsonProvider = jsonProvider;
    this.prefsProvider = prefsProvider;
    this.appContextProvider = appContextProvider;
  }

  @Override
  public ProfileViewModel get() {
    // Each call resolves every Provider again and builds a new ProfileViewModel, so two get()
    // calls never return the same ViewModel object.
    return newInstance(sessionProvider.get(), repoProvider.get(), unpairProvider.get(), logoutProvider.get(), jsonProvider.get(), prefsProvider.get(), appContextProvider.get());
  }

  public static ProfileViewModel_Factory create(Provider<SessionRepository> sessionProvider,
      Provider<AgentRepository> repoProvider, Provider<UnpairUseCase> unpairProvider,
      Provider<LogoutUseCase> logoutProvider, Provider<Json> jsonProvider,
      Provider<AppPrefs> prefsProvider, Provider<Context> appContextProvider) {
    return new ProfileViewModel_Factory(sessionProvider, repoProvider, unpairProvider, logoutProvider, jsonProvider, prefsProvider, appContextProvider);
  }

  /**
   * Can be used without Providers, for example with hand-made dependencies; it forwards the seven
   * arguments unchanged and in the same order.
   */
  public static ProfileViewModel newInstance(SessionRepository session, AgentRepository repo,
      UnpairUseCase unpair, LogoutUseCase logout, Json json, AppPrefs prefs, Context appContext) {
    return new ProfileViewModel(session, repo, unpair, logout, json, prefs, appContext);
  }
}
