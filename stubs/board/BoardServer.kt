// Stand-in for the to-do board's HTTP API, which can't be had here. It keeps users, sessions,
// device tokens, tasks, chat messages and notifications in memory, seeded from seed.json beside
// it, and answers only the endpoints that the app calls. Its origin is http://127.0.0.1:<port>.
// Start it with: BoardServer.main(port [, seed file]).
package board

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.UUID
import org.json.JSONArray
import org.json.JSONObject

class BoardServer(port: Int = 0, seed: File = File("stubs/board/seed.json")) : AutoCloseable {

    private class Reply(val code: Int, val json: JSONObject? = null, val session: String? = null)

    private val data = JSONObject(seed.readText())
    val users = data.getJSONArray("users").objects()
    val tasks = data.getJSONArray("tasks").objects()
    val chat = data.getJSONArray("chat").objects()
    val notifications = data.getJSONArray("notifications").objects()

    /** Device tokens: id, token, userId, label and, once registered, the device's fcmToken. */
    val tokens = mutableListOf<JSONObject>()
    private val sessions = mutableMapOf<String, Int>()
    private var nextTokenId = 1

    private val http = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)
    val origin = "http://127.0.0.1:${http.address.port}"

    init {
        http.createContext("/") { ex ->
            val reply = try {
                synchronized(this) { route(ex) }
            } catch (e: Exception) {
                Reply(400, JSONObject().put("error", e.toString()))
            }
            send(ex, reply)
        }
        http.start()
    }

    override fun close() = http.stop(0)

    private fun route(ex: HttpExchange): Reply {
        val method = ex.requestMethod
        val path = ex.requestURI.path
        val body = JSONObject(ex.requestBody.readBytes().decodeToString().ifBlank { "{}" })
        if (method == "POST" && path == "/api/auth/login") return login(ex, body)
        if (method == "POST" && path == "/api/widget/tokens") return createToken(ex, body)
        if (method == "DELETE" && path.startsWith("/api/widget/tokens/")) {
            val id = path.substringAfterLast('/')
            return Reply(if (tokens.removeIf { it.optString("id") == id }) 204 else 404)
        }
        val match = Regex("/api/widget/by-token/([^/]+)/([^/]+)").matchEntire(path) ?: return error(404, "not found")
        val device = tokens.find { it.getString("token") == match.groupValues[1] } ?: return error(401, "unknown token")
        val user = users.first { it.getInt("id") == device.getInt("userId") }
        val uid = user.optString("id")
        val query = ex.requestURI.query.orEmpty().split('&').filter { '=' in it }
            .associate { it.substringBefore('=') to it.substringAfter('=') }
        return when ("$method ${match.groupValues[2]}") {
            "GET today.json" -> widget(
                user,
                tasks.filter { (it.optString("ownerId") == uid || it.optString("assigneeId") == uid) && it.getInt("dueInDays") == 0 },
                SimpleDateFormat("EEE, d. MMM", Locale.GERMAN).format(Date()),
            )
            "GET assigned.json" -> widget(user, tasks.filter { it.optString("assigneeId") == uid }, "Zugeteilt")
            "POST fcm-register" -> {
                device.put("fcmToken", body.getString("token"))
                Reply(204)
            }
            "GET chat-preview" -> preview(chat.find {
                it.optString("userId") == uid && it.optString("threadId") == query["threadId"] &&
                    it.optString("messageId") == query["messageId"]
            })
            "GET notif-preview" -> preview(notifications.find {
                it.optString("userId") == uid && if (query["notifId"] != null) it.optString("id") == query["notifId"]
                else it.optString("refType") == query["refType"] && it.optString("refId") == query["refId"]
            })
            "POST chat-delivered" -> {
                chat.filter { it.optString("userId") == uid && it.optString("threadId") == body.optString("threadId") }
                    .forEach { it.put("delivered", true) }
                Reply(204)
            }
            else -> error(404, "not found")
        }
    }

    private fun login(ex: HttpExchange, body: JSONObject): Reply {
        // CSRF check: the page's origin has to be this server's own.
        if (ex.requestHeaders.getFirst("Origin") != origin) return error(403, "origin")
        val email = body.optString("email")
        val password = body.optString("password")
        if (email.isEmpty() || password.isEmpty()) return error(400, "email and password are required")
        val user = users.find { it.getString("email") == email && it.getString("password") == password }
            ?: return error(401, "wrong credentials")
        val session = UUID.randomUUID().toString()
        sessions[session] = user.getInt("id")
        return Reply(200, JSONObject().put("user", JSONObject().put("displayName", user.getString("displayName"))), session)
    }

    private fun createToken(ex: HttpExchange, body: JSONObject): Reply {
        val session = ex.requestHeaders.getFirst("Cookie").orEmpty().split(';')
            .map { it.trim() }.find { it.startsWith("session=") }?.substringAfter('=')
        val userId = sessions[session] ?: return error(401, "no session")
        if (tokens.count { it.getInt("userId") == userId } >= MAX_TOKENS) return error(403, "token limit")
        val token = JSONObject().put("id", nextTokenId++).put("token", UUID.randomUUID().toString())
            .put("label", body.optString("label")).put("userId", userId)
        tokens += token
        return Reply(200, JSONObject().put("id", token["id"]).put("token", token["token"]).put("label", token["label"]))
    }

    /** Widget data in the form the app's WidgetData.fromJson reads. */
    private fun widget(user: JSONObject, list: List<JSONObject>, dateLabel: String): Reply {
        val open = list.filter { !it.optBoolean("done") }
        return Reply(200, JSONObject()
            .put("dateLabel", dateLabel)
            .put("tasks", JSONArray(open.take(MAX_WIDGET_TASKS).map { JSONObject().put("content", it.getString("content")) }))
            .put("moreLabel", if (open.size > MAX_WIDGET_TASKS) "+${open.size - MAX_WIDGET_TASKS} weitere" else "")
            .put("footerLabel", if (open.isEmpty()) "${list.size} erledigt" else "${open.size} offen")
            .put("emptyState", when {
                list.isEmpty() -> "no-tasks"
                open.isEmpty() -> "all-done"
                else -> JSONObject.NULL
            })
            .put("openCount", open.size)
            .put("theme", user.getJSONObject("theme")))
    }

    private fun preview(item: JSONObject?): Reply =
        if (item == null) error(404, "unknown")
        else Reply(200, JSONObject().put("title", item.getString("title")).put("body", item.getString("body")))

    private fun error(code: Int, message: String) = Reply(code, JSONObject().put("error", message))

    private fun send(ex: HttpExchange, reply: Reply) {
        if (reply.session != null) ex.responseHeaders.add("Set-Cookie", "session=${reply.session}; Path=/; HttpOnly")
        val bytes = reply.json?.toString()?.toByteArray()
        if (bytes == null) {
            ex.sendResponseHeaders(reply.code, -1)
        } else {
            ex.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
            ex.sendResponseHeaders(reply.code, bytes.size.toLong())
            ex.responseBody.write(bytes)
        }
        ex.close()
    }

    companion object {
        const val MAX_TOKENS = 10
        const val MAX_WIDGET_TASKS = 5

        private fun JSONArray.objects() = MutableList(length()) { getJSONObject(it) }

        @JvmStatic
        fun main(args: Array<String>) {
            val server = BoardServer(args[0].toInt(), File(args.getOrElse(1) { "stubs/board/seed.json" }))
            println("Board stand-in listening at ${server.origin}")
        }
    }
}
