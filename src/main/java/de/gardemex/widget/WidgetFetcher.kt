/*
 * Fetches the widget JSON with one blocking GET and maps every outcome to a Result. Status 200
 * with a parsable body gives Ok, any other status gives HttpError with that code, and any
 * exception while connecting, reading or parsing gives Failure. Each call opens its own connection
 * and disconnects it in finally.
 */
package de.gardemex.widget

import java.net.HttpURLConnection
import java.net.URL

/**
 * Lädt die Widget-Daten per HTTP GET von der übergebenen URL.
 */
object WidgetFetcher {

    sealed class Result {
        data class Ok(val data: WidgetData) : Result()
        data class HttpError(val code: Int) : Result()
        data class Failure(val message: String) : Result()
    }

    fun fetch(url: String): Result {
        var connection: HttpURLConnection? = null
        return try {
            connection = URL(url).openConnection() as HttpURLConnection
            // With 10 s for connecting and 10 s per stalled read, one call can block for twenty
            // seconds or more.
            connection.connectTimeout = 10_000
            connection.readTimeout = 10_000
            connection.requestMethod = "GET"
            connection.setRequestProperty("Accept", "application/json")
            connection.setRequestProperty("User-Agent", "todo-widget-android/1.0")

            val responseCode = connection.responseCode
            // Only exactly 200 counts as success; other 2xx codes such as 204 become HttpError.
            if (responseCode == HttpURLConnection.HTTP_OK) {
                val body = connection.inputStream.bufferedReader().use { it.readText() }
                // A malformed body throws here and ends up as Failure, not HttpError.
                val data = WidgetData.fromJson(body)
                Result.Ok(data)
            } else {
                Result.HttpError(responseCode)
            }
        } catch (e: Exception) {
            // Falls back to the class name when the exception has no message.
            Result.Failure(e.message ?: e.javaClass.simpleName)
        } finally {
            // Releases the socket, also when an error body was left unread or reading threw.
            connection?.disconnect()
        }
    }
}
