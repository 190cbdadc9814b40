package ru.melnerio.agents.tabs

import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import kotlinx.serialization.json.Json
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import ru.melnerio.agents.data.local.ChatStore
import ru.melnerio.agents.data.repository.AgentCacheStore
import ru.melnerio.agents.domain.model.Agent
import ru.melnerio.agents.domain.model.AgentModel
import ru.melnerio.agents.domain.model.AgentStatus
import ru.melnerio.agents.domain.model.Attachment
import ru.melnerio.agents.domain.model.AttachmentKind
import ru.melnerio.agents.domain.model.ChatMessage
import ru.melnerio.agents.domain.model.ChatRole
import ru.melnerio.agents.domain.repository.AgentRepository
import ru.melnerio.agents.domain.usecase.GetAgentsUseCase
import ru.melnerio.agents.presentation.agents.AgentsViewModel
import ru.melnerio.agents.presentation.recent.RecentItem
import ru.melnerio.agents.presentation.recent.RecentViewModel

/** The rules under the agents and recent tabs: ordering, search filter, the recent join. */
@RunWith(AndroidJUnit4::class)
class TabRulesTest {
    /**
     * Only id, name, role and status vary; model, "bridge" and the last field are the same for
     * every agent.
     */
    private fun agent(id: String, name: String, role: String, status: AgentStatus) =
        Agent(id, name, role, AgentModel.SONNET, status, "bridge", null)

    /**
     * Names mix upper and lower case, and statuses are spread over ONLINE, BUSY and OFFLINE, so
     * ordering and search can be told apart.
     */
    private val agents = listOf(
        agent("1", "beta", "Dev", AgentStatus.OFFLINE), agent("2", "Zed", "ops", AgentStatus.ONLINE),
        agent("3", "alpha", "Writer", AgentStatus.BUSY), agent("4", "Bob", "Developer", AgentStatus.ONLINE),
    )

    private val getAgents = GetAgentsUseCase(object : AgentRepository {
        override suspend fun getAgents() = agents
        override suspend fun history(agentId: String) = TODO()
        override suspend fun send(agentId: String, text: String, session: String?) = TODO()
        override suspend fun sendSupport(note: String) = TODO()
        override suspend fun upload(agentId: String, filename: String, contentBase64: String, message: String, session: String?) = TODO()
        override fun stream(agentId: String, text: String, session: String?) = TODO()
    })

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    @Test
    fun agentsSortedByStatusThenNameAndFiltered() {
        val vm = AgentsViewModel(getAgents, AgentCacheStore())
        idle()
        // ONLINE comes first (Bob and Zed, by name), then BUSY alpha, then OFFLINE beta, so status
        // outranks the name.
        assertEquals(listOf("Bob", "Zed", "alpha", "beta"), vm.state.value.agents.map { it.name })
        val shown = { q: String -> vm.onQuery(q); vm.getVisibleAgents().map { it.name } }
        // A query of only spaces filters nothing.
        assertEquals(listOf("Bob", "Zed", "alpha", "beta"), shown("   "))
        // "DEV" matches the roles "Dev" and "Developer" whatever the case, and the filtered list
        // keeps the sorted order, so Bob stays ahead of beta.
        assertEquals(listOf("Bob", "beta"), shown("DEV"))
        // The query is trimmed and also matches names, so " zed " finds Zed.
        assertEquals(listOf("Zed"), shown(" zed "))
    }

    @Test
    fun recentJoinsNewestFirstDroppingUnknownAgents() {
        // A real ChatStore on the Robolectric application context, using the default Json.
        val store = ChatStore(ApplicationProvider.getApplicationContext(), Json)
        store.append("2", ChatMessage(ChatRole.USER, "q1", "10:00"))
        store.append("2", ChatMessage(ChatRole.AGENT, "r1", "10:01"))
        store.append("2", ChatMessage(ChatRole.USER, "q2", "10:02"))
        // The pauses space apart appends for different agents in wall-clock time, which makes
        // agent 4's chat the newest.
        Thread.sleep(5)
        store.append("ghost", ChatMessage(ChatRole.USER, "lost", "10:03"))
        Thread.sleep(5)
        // An attachment-only message with empty text, whose preview is expected to be the file
        // name.
        val file = Attachment("", AttachmentKind.TEXT, "notes.txt", "", "text/plain")
        store.append("4", ChatMessage(ChatRole.USER, "", "10:04", listOf(file)))
        val vm = RecentViewModel(getAgents, AgentCacheStore(), store)
        idle()
        // Bob (id 4) is newest, previewed by "notes.txt" with count 1. Zed (id 2) shows its last
        // message q2 with count 2, which counts the user messages q1 and q2 but not the reply r1.
        // "ghost" matches no agent and is dropped.
        val expected = listOf(RecentItem(agents[3], "notes.txt", "10:04", 1), RecentItem(agents[1], "q2", "10:02", 2))
        assertEquals(expected, vm.state.value.items)
    }
}
