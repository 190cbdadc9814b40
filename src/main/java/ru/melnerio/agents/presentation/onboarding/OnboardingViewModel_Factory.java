/*
 * Creates OnboardingViewModel instances from Providers of an ImportBridgeUseCase and a kotlinx
 * Json instance. The factory stores both Providers, and each get() resolves them and passes them
 * to newInstance(), which calls the constructor.
 */
package ru.melnerio.agents.presentation.onboarding;

import dagger.internal.Factory;

import javax.inject.Provider;

import kotlinx.serialization.json.Json;

import ru.melnerio.agents.domain.usecase.ImportBridgeUseCase;

public final class OnboardingViewModel_Factory implements Factory<OnboardingViewModel> {
  private final Provider<ImportBridgeUseCase> importBridgeProvider;

  private final Provider<Json> jsonProvider;

  public OnboardingViewModel_Factory(Provider<ImportBridgeUseCase> importBridgeProvider,
      Provider<Json> jsonProvider) {
    this.importBridgeProvider = importBridgeProvider;
    this.jsonProvider = jsonProvider;
  }

  @Override
  public OnboardingViewModel get() {
    // The use case Provider is asked before the Json Provider, so if it throws, the Json Provider
    // is never called.
    return newInstance(importBridgeProvider.get(), jsonProvider.get());
  }

  public static OnboardingViewModel_Factory create(
      Provider<ImportBridgeUseCase> importBridgeProvider, Provider<Json> jsonProvider) {
    return new OnboardingViewModel_Factory(importBridgeProvider, jsonProvider);
  }

  public static OnboardingViewModel newInstance(ImportBridgeUseCase importBridge, Json json) {
    return new OnboardingViewModel(importBridge, json);
  }
}
