package ru.melnerio.agents;

import dagger.MembersInjector;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava",
    "cast"
})
public final class MelnerioApp_MembersInjector implements MembersInjector<MelnerioApp> {
  // Supplies the OkHttpClient whose scope is decided by its binding, presumably in NetworkModule.
  private final Provider<OkHttpClient> okHttpClientProvider;

  public MelnerioApp_MembersInjector(Provider<OkHttpClient> okHttpClientProvider) {
    this.okHttpClientProvider = okHttpClientProvider;
  }

  public static MembersInjector<MelnerioApp> create(Provider<OkHttpClient> okHttpClientProvider) {
    return new MelnerioApp_MembersInjector(okHttpClientProvider);
  }

  @Override
  public void injectMembers(MelnerioApp instance) {
    // Runs when the root component injects MelnerioApp; the field is unset until then.
    injectOkHttpClient(instance, okHttpClientProvider.get());
  }

  // Direct field write, so MelnerioApp.okHttpClient must not be private.
  public static void injectOkHttpClient(MelnerioApp instance, OkHttpClient okHttpClient) {
    instance.okHttpClient = okHttpClient;
  }
}
