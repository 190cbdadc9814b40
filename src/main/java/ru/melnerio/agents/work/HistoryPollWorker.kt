package ru.melnerio.agents.work

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.PeriodicWorkRequestBuilder
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import dagger.hilt.EntryPoint
import dagger.hilt.InstallIn
import dagger.hilt.android.EntryPointAccessors
import dagger.hilt.components.SingletonComponent
import java.util.concurrent.TimeUnit
import ru.melnerio.agents.data.local.AppPrefs
import ru.melnerio.agents.data.local.ChatStore
import ru.melnerio.agents.domain.model.ChatRole
import ru.melnerio.agents.domain.repository.AgentRepository
import ru.melnerio.agents.domain.repository.SessionRepository
import ru.melnerio.agents.util.AppForeground
import ru.melnerio.agents.util.Notifier

/**
 * Periodic background check of server chat history against the local cache.
 *
 * Only runs its check while notifications are enabled, a session exists and the app is in the
 * background. A new agent reply triggers a notification (once the cache is seeded) and the
 * cached history is replaced with the server's.
 */
class HistoryPollWorker(context: Context, params: WorkerParameters) : CoroutineWorker(context, params) {

    @EntryPoint
    @InstallIn(SingletonComponent::class)
    interface Deps {
        fun sessionRepository(): SessionRepository
        fun agentRepository(): AgentRepository
        fun chatStore(): ChatStore
        fun appPrefs(): AppPrefs
        fun notifier(): Notifier
    }

    override suspend fun doWork(): Result {
        // Dependencies come from the Hilt singleton component through this entry point, since this
        // constructor takes none.
        val deps = EntryPointAccessors.fromApplication(applicationContext, Deps::class.java)

        // Nothing to do if notifications are off, not logged in, or app is in the foreground.
        if (!deps.appPrefs().notificationsEnabled.value) return Result.success()
        if (deps.sessionRepository().current() == null) return Result.success()
        if (AppForeground.isForeground) return Result.success()

        // Without the agent list nothing can be checked, so the whole run is retried; a failed
        // history fetch for one agent only skips that agent.
        val agents = try { deps.agentRepository().getAgents() } catch (_: Exception) {
            return Result.retry()
        }

        val chatStore = deps.chatStore()
        val notifier = deps.notifier()
        agents.forEach { agent ->
            val remote = try { deps.agentRepository().history(agent.id) } catch (_: Exception) { return@forEach }
            if (remote.isEmpty()) return@forEach // never emptiness-poison the cache

            val cached = chatStore.messages(agent.id)
            val latestRemoteAgent = remote.lastOrNull { it.role == ChatRole.AGENT }
            val latestCachedAgent = cached.lastOrNull { it.role == ChatRole.AGENT }
            // New if the server has an agent message and either the cache is empty, the server
            // list is longer (even when the added message is not from the agent), or the last
            // agent texts differ; equal-length histories whose cache holds no agent message never
            // count.
            val hasNewAgentReply = latestRemoteAgent != null &&
                (cached.isEmpty() || remote.size > cached.size ||
                    (latestCachedAgent != null && latestRemoteAgent.text != latestCachedAgent.text))

            // Only notify once the local cache is seeded, so install baseline doesn't spam.
            if (hasNewAgentReply && cached.isNotEmpty()) {
                notifier.notifyReply(agent.id, agent.name, latestRemoteAgent.text)
            }
            // Always advance the cache so the next open reflects server truth, even if
            // we only seeded.
            if (hasNewAgentReply) {
                // Replaces the whole cached list with the server's, which also seeds an empty
                // cache without notifying.
                chatStore.replaceHistory(agent.id, remote)
            }
        }
        return Result.success()
    }

    companion object {
        private const val WORK_NAME = "history_poll"

        fun schedule(context: Context) {
            // 15 minutes is the shortest interval WorkManager allows for periodic work.
            val request = PeriodicWorkRequestBuilder<HistoryPollWorker>(15, TimeUnit.MINUTES).build()
            // KEEP leaves an already scheduled run in place, so calling this repeatedly neither
            // duplicates nor resets it.
            WorkManager.getInstance(context).enqueueUniquePeriodicWork(
                WORK_NAME, ExistingPeriodicWorkPolicy.KEEP, request
            )
        }

        fun cancel(context: Context) {
            // Uses the same unique name as schedule, so it removes that periodic work.
            WorkManager.getInstance(context).cancelUniqueWork(WORK_NAME)
        }
    }
}
