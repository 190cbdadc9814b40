package ru.melnerio.agents

import android.app.Activity
import android.app.Application
import android.os.Bundle
import androidx.work.Configuration
import coil.ImageLoader
import coil.ImageLoaderFactory
import dagger.hilt.android.HiltAndroidApp
import okhttp3.OkHttpClient
import ru.melnerio.agents.util.AppForeground
import ru.melnerio.agents.util.Notifier
import javax.inject.Inject

/**
 * The application. Coil loads bridge images through the app's [okHttpClient], so they get the
 * bridge host and bearer key; [AppForeground] is true while an activity is started; WorkManager
 * initialises on demand with the default configuration.
 */
@HiltAndroidApp(Application::class)
class MelnerioApp : Hilt_MelnerioApp(), ImageLoaderFactory, Configuration.Provider {

    @Inject lateinit var okHttpClient: OkHttpClient

    /**
     * A fresh default configuration on each read; WorkManager reads it once, when first asked for.
     */
    override val workManagerConfiguration: Configuration get() = Configuration.Builder().build()

    override fun onCreate() {
        super.onCreate()
        // The channel is created at process start, so it already exists before any screen or
        // worker posts a notification.
        Notifier(this).ensureChannel()
        registerActivityLifecycleCallbacks(object : ActivityLifecycleCallbacks {
            // A counter rather than a flag: while moving between activities the new one starts
            // before the old one stops. So the count goes 1→2→1 and never reads as background.
            private var started = 0
            override fun onActivityStarted(activity: Activity) { AppForeground.isForeground = ++started > 0 }
            override fun onActivityStopped(activity: Activity) { AppForeground.isForeground = --started > 0 }
            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
            override fun onActivityResumed(activity: Activity) {}
            override fun onActivityPaused(activity: Activity) {}
            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
            override fun onActivityDestroyed(activity: Activity) {}
        })
    }

    /**
     * Coil asks for the loader on first use, so this needs okHttpClient to be injected already,
     * which Hilt does in super.onCreate().
     */
    override fun newImageLoader(): ImageLoader = ImageLoader.Builder(this).okHttpClient(okHttpClient).build()
}
