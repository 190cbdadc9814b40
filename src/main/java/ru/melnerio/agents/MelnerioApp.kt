package ru.melnerio.agents

import android.app.Application
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ProcessLifecycleOwner
import coil.ImageLoader
import coil.ImageLoaderFactory
import dagger.hilt.android.HiltAndroidApp
import okhttp3.OkHttpClient
import ru.melnerio.agents.util.AppForeground
import ru.melnerio.agents.util.Notifier
import javax.inject.Inject

/**
 * The application. Coil loads bridge images through the app's [okHttpClient], so they get the
 * bridge host and bearer key; [AppForeground] follows the process lifecycle.
 */
@HiltAndroidApp(Application::class)
class MelnerioApp : Hilt_MelnerioApp(), ImageLoaderFactory {

    @Inject lateinit var okHttpClient: OkHttpClient

    override fun onCreate() {
        super.onCreate()
        Notifier(this).ensureChannel()
        ProcessLifecycleOwner.get().lifecycle.addObserver(object : DefaultLifecycleObserver {
            override fun onStart(owner: LifecycleOwner) { AppForeground.isForeground = true }
            override fun onStop(owner: LifecycleOwner) { AppForeground.isForeground = false }
        })
    }

    override fun newImageLoader(): ImageLoader = ImageLoader.Builder(this).okHttpClient(okHttpClient).build()
}
