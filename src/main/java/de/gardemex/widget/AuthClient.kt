/*
 * Wraps the board's HTTP API behind blocking calls that each open a fresh HttpURLConnection, send
 * or fetch JSON, and fold the outcome into a Result instead of throwing. The object's initializer
 * installs a process-wide cookie manager, so the session set by login travels with later
 * createToken and revokeToken calls, and login must therefore succeed first. The by-token calls
 * instead carry the widget token in the URL path. Any exception, including timeouts and JSON parse
 * errors, becomes Failure.
 */
package de.gardemex.widget

import java.net.CookieHandler
import java.net.CookieManager
import java.net.CookiePolicy
import java.net.HttpURLConnection
import java.net.URL
import org.json.JSONObject

/**
 * Login + Gerät-Token-Erzeugung gegen die Board-API.
 * Die Integration nutzt {@link HttpURLConnection}; Session-Cookies werden über
 * den {@link CookieManager}-Default geteilt, sodass der Folge-Aufruf
 * {@code POST /api/widget/tokens} die Session mitsendet.
 */
object AuthClient {

    /** Ergebnis eines API-Aufrufs: Ok, HTTP-Fehler (Status + Body) oder Failure bei einer Ausnahme. */
    sealed class Result<out T> {
        /**
         * Carries the parsed payload only when the calling method's status check passed.
         */
        data class Ok<T>(val value: T) : Result<T>()
        /**
         * Built from the status and whatever readError could read, which is "" when no body is
         * readable.
         */
        data class HttpError(val code: Int, val body: String) : Result<Nothing>()
        /**
         * The message is the exception's message or, when that is null, its simple class name.
         */
        data class Failure(val message: String) : Result<Nothing>()
    }

    data class LoginOk(val displayName: String)
    /**
     * The id is 0 and the token is "" when the response lacks them, because optInt and optString
     * return those defaults. The label is null when it is absent or empty.
     */
    data class TokenCreated(val id: Int, val token: String, val label: String?)

    /**
     * Runs once, on first use of AuthClient, and replaces any default CookieHandler set elsewhere
     * in the process. Cookies from every HttpURLConnection in the app then land in this store.
     */
    init {
        // Prozessweiter Cookie-Store, damit die Login-Session für Folgeaufrufe erhalten bleibt.
        CookieHandler.setDefault(CookieManager().apply {
            setCookiePolicy(CookiePolicy.ACCEPT_ALL)
        })
    }

    fun login(origin: String, email: String, password: String): Result<LoginOk> = try {
        val body = JSONObject().apply {
            put("email", email)
            put("password", password)
        }.toString()
        val conn = openPost("$origin/api/auth/login", origin)
        conn.outputStream.use { it.write(body.toByteArray(Charsets.UTF_8)) }
        // Reading responseCode sends the request and waits for the status, bounded by the 10 s
        // timeouts from openPost.
        val code = conn.responseCode
        // Only exactly 200 counts as success here. Any other status, including other 2xx codes,
        // yields HttpError.
        if (code != HttpURLConnection.HTTP_OK) {
            Result.HttpError(code, readError(conn))
        } else {
            // The body is read fully into memory and parsed with JSONObject. Malformed JSON throws
            // and ends in Failure.
            val text = conn.inputStream.bufferedReader(Charsets.UTF_8).use { it.readText() }
            val user = JSONObject(text).optJSONObject("user")
            // optString returns "" for a missing key, so an empty displayName falls back to
            // display_name; name is "" when neither is set or there is no user object.
            val name = user?.optString("displayName", "")?.takeIf { it.isNotEmpty() }
                ?: user?.optString("display_name", "")
                ?: ""
            Result.Ok(LoginOk(name))
        }
    } catch (e: Exception) {
        Result.Failure(e.message ?: e.javaClass.simpleName)
    }

    fun createToken(origin: String, label: String): Result<TokenCreated> = try {
        val body = JSONObject().apply { put("label", label) }.toString()
        val conn = openPost("$origin/api/widget/tokens", origin)
        conn.outputStream.use { it.write(body.toByteArray(Charsets.UTF_8)) }
        val code = conn.responseCode
        // Success again requires exactly 200. The session cookie from an earlier login is what
        // authenticates this request.
        if (code != HttpURLConnection.HTTP_OK) {
            Result.HttpError(code, readError(conn))
        } else {
            val text = conn.inputStream.bufferedReader(Charsets.UTF_8).use { it.readText() }
            val json = JSONObject(text)
            Result.Ok(TokenCreated(
                id = json.optInt("id"),
                token = json.optString("token"),
                label = json.optString("label").takeIf { it.isNotEmpty() }
            ))
        }
    } catch (e: Exception) {
        Result.Failure(e.message ?: e.javaClass.simpleName)
    }

    /**
     * Sends no body and no Content-Type, so it builds its connection itself rather than using
     * openPost. The session cookie alone identifies the caller.
     */
    fun revokeToken(origin: String, tokenId: Int): Result<Unit> = try {
        val conn = (URL("$origin/api/widget/tokens/$tokenId").openConnection() as HttpURLConnection).apply {
            requestMethod = "DELETE"
            setRequestProperty("Origin", origin)
            connectTimeout = 10_000
            readTimeout = 10_000
        }
        val code = conn.responseCode
        // Any 2xx status, such as 204 with no body, is success, and the response body is never
        // read.
        if (code in 200..299) Result.Ok(Unit)
        else Result.HttpError(code, readError(conn))
    } catch (e: Exception) {
        Result.Failure(e.message ?: e.javaClass.simpleName)
    }

    /** Meldet einen Firebase-Device-Token beim Board an. */
    fun registerFcmToken(origin: String, widgetToken: String, fcmToken: String): Result<Unit> = try {
        val body = JSONObject().apply {
            put("token", fcmToken)
            put("platform", "android")
        }.toString()
        // The widget token sits in the path, so this call does not depend on the login session.
        val conn = openPost("$origin/api/widget/by-token/$widgetToken/fcm-register", origin)
        conn.outputStream.use { it.write(body.toByteArray(Charsets.UTF_8)) }
        val code = conn.responseCode
        if (code in 200..299) Result.Ok(Unit)
        else Result.HttpError(code, readError(conn))
    } catch (e: Exception) {
        Result.Failure(e.message ?: e.javaClass.simpleName)
    }

    /**
     * Holt eine vorbereitete Notification per messageId.
     * Gibt (title, body) zurück, oder Result.Failure bei Fehler/Timeout (Timeout 5s).
     */
    fun fetchChatPreview(origin: String, widgetToken: String, threadId: String, messageId: String): Result<Pair<String, String>> = try {
        val url = "$origin/api/widget/by-token/$widgetToken/chat-preview?threadId=$threadId&messageId=$messageId"
        // Unlike the POST calls, this sends no Origin header and gives up after 5 s on connect or
        // read.
        val conn = (URL(url).openConnection() as HttpURLConnection).apply {
            requestMethod = "GET"
            setRequestProperty("Accept", "application/json")
            setRequestProperty("User-Agent", "todo-widget-android/1.0")
            connectTimeout = 5_000
            readTimeout = 5_000
        }
        val code = conn.responseCode
        if (code != HttpURLConnection.HTTP_OK) {
            Result.HttpError(code, readError(conn))
        } else {
            val text = conn.inputStream.bufferedReader(Charsets.UTF_8).use { it.readText() }
            val json = JSONObject(text)
            // A missing title or body becomes "", so Ok can hold two empty strings.
            Result.Ok(Pair(json.optString("title", ""), json.optString("body", "")))
        }
    } catch (e: Exception) {
        Result.Failure(e.message ?: e.javaClass.simpleName)
    }

    /**
     * Holt eine vorbereitete Notification per notifId oder refType+refId.
     * Gibt (title, body) zurück, oder Result.Failure bei Fehler/Timeout (Timeout 5s).
     */
    fun fetchNotifPreview(origin: String, widgetToken: String, notifId: String?, refType: String?, refId: String?): Result<Pair<String, String>> = try {
        // notifId wins when present, and refType and refId are used only as a pair. Example: with
        // notifId null, refType "task" and refId null, the else branch returns Failure("no key")
        // without any network call.
        val params = when {
            notifId != null -> "?notifId=$notifId"
            refType != null && refId != null -> "?refType=$refType&refId=$refId"
            else -> return Result.Failure("no key")
        }
        val url = "$origin/api/widget/by-token/$widgetToken/notif-preview$params"
        val conn = (URL(url).openConnection() as HttpURLConnection).apply {
            requestMethod = "GET"
            setRequestProperty("Accept", "application/json")
            setRequestProperty("User-Agent", "todo-widget-android/1.0")
            connectTimeout = 5_000
            readTimeout = 5_000
        }
        val code = conn.responseCode
        if (code != HttpURLConnection.HTTP_OK) {
            Result.HttpError(code, readError(conn))
        } else {
            val text = conn.inputStream.bufferedReader(Charsets.UTF_8).use { it.readText() }
            val json = JSONObject(text)
            Result.Ok(Pair(json.optString("title", ""), json.optString("body", "")))
        }
    } catch (e: Exception) {
        Result.Failure(e.message ?: e.javaClass.simpleName)
    }

    /**
     * Meldet dem Server, dass die Chat-Nachrichten in diesem Thread für das Widget als
     * "zugestellt" gelten.
     */
    fun reportChatDelivered(origin: String, widgetToken: String, threadId: String): Result<Unit> = try {
        val body = JSONObject().apply {
            // The server gets a number: "42" is sent as 42, while a non-numeric id such as "abc"
            // is sent as 0.
            put("threadId", threadId.toIntOrNull() ?: 0)
        }.toString()
        val conn = openPost("$origin/api/widget/by-token/$widgetToken/chat-delivered", origin)
        conn.outputStream.use { it.write(body.toByteArray(Charsets.UTF_8)) }
        val code = conn.responseCode
        if (code in 200..299) Result.Ok(Unit)
        else Result.HttpError(code, readError(conn))
    } catch (e: Exception) {
        Result.Failure(e.message ?: e.javaClass.simpleName)
    }

    /** Verwirft alle gespeicherten Cookies und damit die Session. */
    fun clearCookies() {
        (CookieHandler.getDefault() as? CookieManager)?.cookieStore?.removeAll()
    }

    /**
     * Shared by all POST calls. doOutput must be set before outputStream is requested, and callers
     * write the body before reading responseCode.
     */
    private fun openPost(url: String, origin: String): HttpURLConnection =
        (URL(url).openConnection() as HttpURLConnection).apply {
            requestMethod = "POST"
            doOutput = true
            setRequestProperty("Content-Type", "application/json; charset=utf-8")
            setRequestProperty("Accept", "application/json")
            setRequestProperty("Origin", origin)
            setRequestProperty("User-Agent", "todo-widget-android/1.0")
            connectTimeout = 10_000
            readTimeout = 10_000
        }

    /**
     * For error statuses, HttpURLConnection normally exposes the body through errorStream. If that
     * is null, inputStream is tried, and any exception while reading yields "", so the caller
     * still returns an HttpError.
     */
    private fun readError(conn: HttpURLConnection): String = try {
        (conn.errorStream ?: conn.inputStream)
            ?.bufferedReader(Charsets.UTF_8)
            ?.use { it.readText() }
            ?: ""
    } catch (e: Exception) {
        ""
    }
}
