// A stand-in for the user's bridge server (the real one relays to agents on other machines and is not
// part of this project): a MockWebServer on 127.0.0.1 that speaks the bridge's wire format, for tests
// and the start command. Every reply is computed from what the app sent.
package ru.melnerio.agents.stubs

import java.io.Closeable
import java.net.InetAddress
import java.net.URLConnection
import java.net.URLEncoder
import java.time.Instant
import java.time.LocalTime
import java.time.format.DateTimeFormatter
import java.time.temporal.ChronoUnit
import java.util.Base64
import java.util.UUID
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonArray
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import okio.Buffer

/** An agent behind the bridge, as `GET /api/agents` lists it. */
data class StubAgent(
    val id: String,
    val name: String,
    val role: String = "",
    val model: String = "",
    val status: String = "online",
    val avatar: String? = null,
)

/** A login account for `/auth/login`; [tenant] is left out of the answer when blank. */
data class StubUser(val login: String, val password: String, val tenant: String = "", val disabled: Boolean = false)

/** What the bridge serves: its agents, its pairing key, its login users; after [maxFailedLogins] failures a login gets 429. */
data class BridgeSettings(
    val agents: List<StubAgent>,
    val pairingKey: String,
    val users: List<StubUser> = emptyList(),
    val name: String = "Bridge",
    val maxFailedLogins: Int = 5,
)

/** One history entry; [attachments] holds file names. */
private class Entry(val role: String, val text: String, val ts: String, val attachments: List<String>)

private class HostedFile(val id: String, val agentId: String, val name: String, val mime: String, val bytes: ByteArray) {
    val path get() = "/files/$id/" + URLEncoder.encode(name, "UTF-8").replace("+", "%20")
}

/** Starts listening on 127.0.0.1 (free port) when built; [url] is its base URL. */
class StubBridge(val settings: BridgeSettings) : Closeable {

    val server = MockWebServer()
    val url: String

    /** When true, `/stream` answers 404 so the app falls back to `/send`. */
    @Volatile var streamNotFound = false

    private val lock = Any()
    private var failures = 0
    private val sessions = mutableMapOf<String, String>()      // session token -> login
    private val refreshTokens = mutableMapOf<String, String>() // refresh token -> session token
    private val expired = mutableSetOf<String>()
    private val failedLogins = mutableMapOf<String, Int>()
    private val histories = mutableMapOf<String, MutableList<Entry>>()
    private val chatSessions = mutableMapOf<String, String>()  // chat session id -> agent id
    private val files = mutableMapOf<String, HostedFile>()
    private var supportCount = 0

    init {
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse = synchronized(lock) { handle(request) }
        }
        server.start(InetAddress.getByName("127.0.0.1"), 0)
        url = "http://127.0.0.1:${server.port}"
    }

    /** The QR pairing payload that onboarding decodes (QrPayloadDto). */
    fun pairingPayload(): String = buildJsonObject {
        put("v", 1)
        put("type", "melnerio-bridge")
        put("url", url)
        put("key", settings.pairingKey)
        put("name", settings.name)
    }.toString()

    /** Fails the next [n] requests of any kind with HTTP 500. */
    fun failNext(n: Int) = synchronized(lock) { failures = n }

    /** From now on [token] (a session token or the pairing key) gets 401. */
    fun expireToken(token: String) = synchronized(lock) { expired += token }

    /** Adds an agent message to [agentId]'s history, as a reply arriving while the app is away. */
    fun postAgentReply(agentId: String, text: String) = synchronized(lock) { record(agentId, "agent", text) }

    fun stop() = server.shutdown()

    override fun close() = stop()

    private fun handle(req: RecordedRequest): MockResponse {
        if (failures > 0) {
            failures--
            return error(500, "Bridge failure (${req.method} ${req.requestUrl?.encodedPath})")
        }
        val seg = req.requestUrl?.pathSegments.orEmpty()
        val method = req.method.orEmpty()
        val body = req.body.clone().readUtf8()
        return when {
            seg.firstOrNull() == "auth" && method == "POST" -> auth(seg.getOrNull(1), req, body)
            seg.firstOrNull() == "api" || seg.firstOrNull() == "files" -> {
                val token = bearer(req)
                when {
                    token == null -> error(401, "Missing bearer token")
                    token in expired -> error(401, "Token expired")
                    token != settings.pairingKey && token !in sessions -> error(401, "Invalid token")
                    seg[0] == "files" && method == "GET" -> file(seg.getOrNull(1))
                    seg.size == 2 && seg[1] == "agents" && method == "GET" -> agents()
                    seg.size == 2 && seg[1] == "support" && method == "POST" -> support(body)
                    seg.size == 4 && seg[1] == "agents" -> agentCall(seg[2], seg[3], method, body)
                    else -> error(404, "No route $method ${req.requestUrl?.encodedPath}")
                }
            }
            else -> error(404, "No route $method ${req.requestUrl?.encodedPath}")
        }
    }

    private fun auth(action: String?, req: RecordedRequest, body: String): MockResponse = when (action) {
        "login" -> {
            val o = parse(body) ?: return error(400, "Malformed JSON")
            val login = o.str("login").orEmpty()
            val user = settings.users.find { it.login == login }
            when {
                (failedLogins[login] ?: 0) >= settings.maxFailedLogins -> error(429, "Too many attempts for $login")
                user == null || user.password != o.str("password") -> {
                    failedLogins[login] = (failedLogins[login] ?: 0) + 1
                    error(401, "Wrong login or password")
                }
                user.disabled -> error(403, "Account $login is disabled")
                else -> tokens(login)
            }
        }
        "refresh" -> {
            val old = parse(body)?.str("refreshToken")
            val oldSession = old?.let { refreshTokens.remove(it) } ?: return error(401, "Invalid refresh token")
            val login = sessions.remove(oldSession) ?: return error(401, "Session revoked")
            tokens(login)
        }
        "logout" -> {
            val token = bearer(req)
            if (token == null || sessions.remove(token) == null) error(401, "Invalid session")
            else {
                refreshTokens.values.remove(token)
                json(buildJsonObject { put("ok", true) })
            }
        }
        else -> error(404, "No route POST /auth/$action")
    }

    private fun tokens(login: String): MockResponse {
        val session = "sess-" + UUID.randomUUID()
        val refresh = "refr-" + UUID.randomUUID()
        sessions[session] = login
        refreshTokens[refresh] = session
        val tenant = settings.users.first { it.login == login }.tenant
        return json(buildJsonObject {
            put("sessionToken", session)
            put("refreshToken", refresh)
            if (tenant.isNotBlank()) put("tenant", buildJsonObject {
                put("id", tenant.lowercase().replace(" ", "-"))
                put("name", tenant)
            })
        })
    }

    private fun agents() = json(JsonArray(settings.agents.map { a ->
        buildJsonObject {
            put("id", a.id)
            put("name", a.name)
            put("role", a.role)
            put("model", a.model)
            put("status", a.status)
            a.avatar?.let { put("avatar", it) }
        }
    }))

    private fun support(body: String): MockResponse {
        val note = parse(body)?.str("note").orEmpty()
        supportCount++
        return json(buildJsonObject {
            put("ok", true)
            put("message", "${settings.name}: support signal #$supportCount received (${note.length} chars of note)")
        })
    }

    private fun agentCall(agentId: String, action: String, method: String, body: String): MockResponse {
        val agent = settings.agents.find { it.id == agentId }
        if (action == "history" && method == "GET") {
            if (agent == null) return error(404, "Unknown agent $agentId")
            return json(JsonArray(histories[agentId].orEmpty().map { e ->
                buildJsonObject {
                    put("role", e.role)
                    put("text", e.text)
                    put("ts", e.ts)
                    if (e.attachments.isNotEmpty()) put("attachments", buildJsonArray { e.attachments.forEach { add(JsonPrimitive(it)) } })
                }
            }))
        }
        if (method != "POST") return error(405, "Method $method not allowed")
        val o = parse(body) ?: return error(400, "Malformed JSON")
        return when (action) {
            "stream" -> when {
                streamNotFound -> error(404, "Streaming is not available")
                agent == null -> sse(listOf("error" to buildJsonObject { put("error", "Unknown agent $agentId") }))
                else -> {
                    val done = reply(agent, o.str("message").orEmpty(), o.str("session"))
                    val pieces = Regex("\\S+\\s*").findAll(done["reply"]!!.jsonPrimitive.content).map { it.value }
                    sse(pieces.map { "delta" to buildJsonObject { put("text", it) } }.toList() + ("done" to done))
                }
            }
            "send" -> if (agent == null) error(404, "Unknown agent $agentId")
                else json(reply(agent, o.str("text").orEmpty(), o.str("session")))
            "upload" -> if (agent == null) error(404, "Unknown agent $agentId") else upload(agent, o)
            else -> error(404, "No route POST /api/agents/$agentId/$action")
        }
    }

    /** Records the user's text and the agent's reply; files of this agent named in the text come back attached. */
    private fun reply(agent: StubAgent, text: String, sent: String?): JsonObject {
        val session = chatSession(agent.id, sent)
        record(agent.id, "user", text)
        val named = files.values.filter { it.agentId == agent.id && text.contains(it.name) }
        val reply = "${agent.name}: received «$text» (${text.length} chars)"
        record(agent.id, "agent", reply, named.map { it.name })
        return buildJsonObject {
            put("reply", reply)
            put("ts", LocalTime.now().format(DateTimeFormatter.ofPattern("HH:mm")))
            put("session", session)
            if (named.isNotEmpty()) put("attachments", JsonArray(named.map { f ->
                buildJsonObject {
                    put("id", f.id)
                    put("kind", kindOf(f.mime))
                    put("name", f.name)
                    put("url", f.path)
                    put("mime", f.mime)
                    put("sizeBytes", f.bytes.size)
                }
            }))
        }
    }

    private fun upload(agent: StubAgent, o: JsonObject): MockResponse {
        val name = o.str("filename").orEmpty().ifBlank { return error(400, "filename is required") }
        val bytes = try {
            Base64.getDecoder().decode(o.str("contentBase64").orEmpty())
        } catch (e: IllegalArgumentException) {
            return error(400, "contentBase64 is not base64")
        }
        if (bytes.isEmpty()) return error(400, "Empty file")
        val caption = o.str("message").orEmpty()
        val session = chatSession(agent.id, o.str("session"))
        val mime = URLConnection.guessContentTypeFromName(name) ?: "application/octet-stream"
        val file = HostedFile(UUID.randomUUID().toString().take(8), agent.id, name, mime, bytes)
        files[file.id] = file
        record(agent.id, "user", caption, listOf(name))
        val reply = "${agent.name}: received file «$name» (${bytes.size} bytes)" +
            if (caption.isBlank()) "" else " with caption «$caption»"
        record(agent.id, "agent", reply)
        return json(buildJsonObject {
            put("ok", true)
            put("reply", reply)
            put("path", file.path)
            put("session", session)
        })
    }

    private fun file(id: String?): MockResponse {
        val f = files[id] ?: return error(404, "No file $id")
        return MockResponse().setHeader("Content-Type", f.mime).setBody(Buffer().write(f.bytes))
    }

    /** Reuses [sent] when it is a session of this agent, else opens a new one. */
    private fun chatSession(agentId: String, sent: String?): String {
        if (sent != null && chatSessions[sent] == agentId) return sent
        val id = "chat-" + UUID.randomUUID().toString().take(8)
        chatSessions[id] = agentId
        return id
    }

    private fun record(agentId: String, role: String, text: String, attachments: List<String> = emptyList()) {
        val ts = Instant.now().truncatedTo(ChronoUnit.SECONDS).toString()
        histories.getOrPut(agentId) { mutableListOf() } += Entry(role, text, ts, attachments)
    }

    private fun kindOf(mime: String) = when {
        mime.startsWith("image/") -> "image"
        mime.startsWith("video/") -> "video"
        mime.startsWith("audio/") -> "audio"
        mime.startsWith("text/") -> "text"
        mime.contains("zip") -> "archive"
        else -> "document"
    }

    private fun sse(frames: List<Pair<String, JsonElement>>): MockResponse {
        val text = frames.joinToString("") { (event, data) -> "event: $event\ndata: $data\n\n" }
        return MockResponse().setHeader("Content-Type", "text/event-stream").setChunkedBody(text, 64)
    }

    private fun bearer(req: RecordedRequest) =
        req.getHeader("Authorization")?.takeIf { it.startsWith("Bearer ") }?.removePrefix("Bearer ")?.trim()

    private fun parse(body: String): JsonObject? = try {
        Json.parseToJsonElement(body).jsonObject
    } catch (e: Exception) {
        null
    }

    private fun JsonObject.str(key: String): String? = (this[key] as? JsonPrimitive)?.contentOrNull

    private fun json(el: JsonElement) = MockResponse().setHeader("Content-Type", "application/json").setBody(el.toString())

    private fun error(code: Int, message: String) =
        json(buildJsonObject { put("error", message) }).setResponseCode(code)
}
