/*
 * Creates FilesViewModel instances from a single FileStore Provider. get() resolves the Provider
 * once per call and passes the result to newInstance(), which invokes the constructor. create()
 * only wraps the Provider in a new factory.
 */
package ru.melnerio.agents.presentation.files;

import dagger.internal.Factory;

import javax.inject.Provider;

import ru.melnerio.agents.data.local.FileStore;

public final class FilesViewModel_Factory implements Factory<FilesViewModel> {
  private final Provider<FileStore> fileStoreProvider;

  public FilesViewModel_Factory(Provider<FileStore> fileStoreProvider) {
    this.fileStoreProvider = fileStoreProvider;
  }

  @Override
  public FilesViewModel get() {
    return newInstance(fileStoreProvider.get());
  }

  public static FilesViewModel_Factory create(Provider<FileStore> fileStoreProvider) {
    return new FilesViewModel_Factory(fileStoreProvider);
  }

  public static FilesViewModel newInstance(FileStore fileStore) {
    return new FilesViewModel(fileStore);
  }
}
