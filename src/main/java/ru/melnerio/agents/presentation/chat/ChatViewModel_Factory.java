/*
 * Builds ChatViewModel instances on demand from twelve injected Providers, one per constructor
 * argument. The constructor and create() only store the Providers, so no dependency is built until
 * get() runs. get() then pulls one value from each Provider and hands them, in constructor order,
 * to newInstance(), which calls the ChatViewModel constructor directly. newInstance() can also be
 * called with ready values, which skips the Providers entirely.
 */
package ru.melnerio.agents.presentation.chat;

import androidx.lifecycle.SavedStateHandle;

import dagger.internal.Factory;

import javax.inject.Provider;

import ru.melnerio.agents.data.local.AppPrefs;
import ru.melnerio.agents.data.local.AttachmentReader;
import ru.melnerio.agents.data.local.ChatStore;
import ru.melnerio.agents.data.local.FileStore;
import ru.melnerio.agents.data.repository.AgentCacheStore;
import ru.melnerio.agents.domain.repository.SessionRepository;
import ru.melnerio.agents.domain.usecase.GetHistoryUseCase;
import ru.melnerio.agents.domain.usecase.SendMessageUseCase;
import ru.melnerio.agents.domain.usecase.StreamMessageUseCase;
import ru.melnerio.agents.domain.usecase.UploadFileUseCase;
import ru.melnerio.agents.util.Notifier;

/**
 * Implementing Dagger's Factory lets the graph hold this as a Provider of ChatViewModel. Each
 * get() yields a new ChatViewModel, because newInstance() always uses new.
 */
public final class ChatViewModel_Factory implements Factory<ChatViewModel> {
  /**
   * Each Provider field is resolved only inside get(), once per call. Whether repeated calls share
   * a dependency instance depends on how that Provider is bound, not on this class.
   */
  private final Provider<SavedStateHandle> savedStateProvider;

  private final Provider<SendMessageUseCase> sendMessageProvider;

  private final Provider<StreamMessageUseCase> streamMessageProvider;

  private final Provider<GetHistoryUseCase> getHistoryProvider;

  private final Provider<UploadFileUseCase> uploadFileProvider;

  private final Provider<AgentCacheStore> cacheProvider;

  private final Provider<ChatStore> chatStoreProvider;

  private final Provider<SessionRepository> sessionProvider;

  private final Provider<FileStore> fileStoreProvider;

  private final Provider<AttachmentReader> attachmentReaderProvider;

  private final Provider<Notifier> notifierProvider;

  private final Provider<AppPrefs> prefsProvider;

  /**
   * Only stores the twelve Providers and calls none of them, so no dependency is created while the
   * factory is being built.
   */
  public ChatViewModel_Factory(Provider<SavedStateHandle> savedStateProvider,
      Provider<SendMessageUseCase> sendMessageProvider,
      Provider<StreamMessageUseCase> streamMessageProvider,
      Provider<GetHistoryUseCase> getHistoryProvider,
      Provider<UploadFileUseCase> uploadFileProvider, Provider<AgentCacheStore> cacheProvider,
      Provider<ChatStore> chatStoreProvider, Provider<SessionRepository> sessionProvider,
      Provider<FileStore> fileStoreProvider, Provider<AttachmentReader> attachmentReaderProvider,
      Provider<Notifier> notifierProvider, Provider<AppPrefs> prefsProvider) {
    this.savedStateProvider = savedStateProvider;
    this.sendMessageProvider = sendMessageProvider;
    this.streamMessageProvider = streamMessageProvider;
    this.getHistoryProvider = getHistoryProvider;
    this.uploadFileProvider = uploadFileProvider;
    this.cacheProvider = cacheProvider;
    this.chatStoreProvider = chatStoreProvider;
    this.sessionProvider = sessionProvider;
    this.fileStoreProvider = fileStoreProvider;
    this.attachmentReaderProvider = attachmentReaderProvider;
    this.notifierProvider = notifierProvider;
    this.prefsProvider = prefsProvider;
  }

  @Override
  public ChatViewModel get() {
    // Java evaluates these Provider calls left to right in constructor order. If one throws, the
    // Providers after it are never asked and no ChatViewModel is built.
    return newInstance(savedStateProvider.get(), sendMessageProvider.get(), streamMessageProvider.get(), getHistoryProvider.get(), uploadFileProvider.get(), cacheProvider.get(), chatStoreProvider.get(), sessionProvider.get(), fileStoreProvider.get(), attachmentReaderProvider.get(), notifierProvider.get(), prefsProvider.get());
  }

  /**
   * Static entry point equivalent to the constructor; it returns a new factory on every call
   * rather than a cached one.
   */
  public static ChatViewModel_Factory create(Provider<SavedStateHandle> savedStateProvider,
      Provider<SendMessageUseCase> sendMessageProvider,
      Provider<StreamMessageUseCase> streamMessageProvider,
      Provider<GetHistoryUseCase> getHistoryProvider,
      Provider<UploadFileUseCase> uploadFileProvider, Provider<AgentCacheStore> cacheProvider,
      Provider<ChatStore> chatStoreProvider, Provider<SessionRepository> sessionProvider,
      Provider<FileStore> fileStoreProvider, Provider<AttachmentReader> attachmentReaderProvider,
      Provider<Notifier> notifierProvider, Provider<AppPrefs> prefsProvider) {
    return new ChatViewModel_Factory(savedStateProvider, sendMessageProvider, streamMessageProvider, getHistoryProvider, uploadFileProvider, cacheProvider, chatStoreProvider, sessionProvider, fileStoreProvider, attachmentReaderProvider, notifierProvider, prefsProvider);
  }

  /**
   * Passes already-resolved dependencies straight to the ChatViewModel constructor without any
   * checks, so a null argument reaches the ViewModel unchanged.
   */
  public static ChatViewModel newInstance(SavedStateHandle savedState,
      SendMessageUseCase sendMessage, StreamMessageUseCase streamMessage,
      GetHistoryUseCase getHistory, UploadFileUseCase uploadFile, AgentCacheStore cache,
      ChatStore chatStore, SessionRepository session, FileStore fileStore,
      AttachmentReader attachmentReader, Notifier notifier, AppPrefs prefs) {
    return new ChatViewModel(savedState, sendMessage, streamMessage, getHistory, uploadFile, cache, chatStore, session, fileStore, attachmentReader, notifier, prefs);
  }
}
