/*
 * Sends the app's HTTP calls to the staff server and returns each reply body as a JSONObject,
 * keeping the login session cookie in private shared preferences. getJson, postJson, patchJson and
 * postMultipart only choose the method, content type and body bytes. request does the rest: it
 * attaches the stored cookie, saves any new one from the reply and turns every non-2xx status into
 * an exception. A 401 also wipes the stored cookie and raises SessionExpiredException. Calls block
 * on the network, so callers run them on background threads.
 */
package net.melnotro.staff

import android.content.Context
import java.io.ByteArrayOutputStream
import java.net.HttpURLConnection
import java.net.ProtocolException
import java.net.URL
import java.util.UUID
import org.json.JSONObject

/** JSON and multipart requests to the staff server, carrying the session cookie. */
object ApiSession {

    /**
     * One file for postMultipart: fileName and mimeType go into its part's headers as given, and
     * bytes become the part body unchanged.
     */
    class UploadFile(val fileName: String, val mimeType: String, val bytes: ByteArray)

    private const val PREFS = "api_session"
    private const val KEY_COOKIE = "cookie"

    fun sessionCookieHeader(context: Context): String =
        prefs(context).getString(KEY_COOKIE, "") ?: ""

    fun clearSession(context: Context) {
        prefs(context).edit().remove(KEY_COOKIE).apply()
    }

    fun getJson(context: Context, url: String): JSONObject =
        request(context, url, "GET", null, null)

    fun postJson(context: Context, url: String, body: JSONObject): JSONObject =
        request(context, url, "POST", "application/json; charset=utf-8", body.toString().toByteArray())

    fun patchJson(context: Context, url: String, body: JSONObject): JSONObject =
        request(context, url, "PATCH", "application/json; charset=utf-8", body.toString().toByteArray())

    /** One form-data part a map entry: the key as field name, with the file's name and type. */
    fun postMultipart(context: Context, url: String, files: Map<String, UploadFile>): JSONObject {
        // The random UUID makes it unlikely that the delimiter occurs inside a file's bytes, where
        // it would cut that part short.
        val boundary = "----staff${UUID.randomUUID()}"
        val body = ByteArrayOutputStream()
        for ((field, file) in files) {
            body.write(("--$boundary\r\n" +
                "Content-Disposition: form-data; name=\"$field\"; filename=\"${file.fileName}\"\r\n" +
                "Content-Type: ${file.mimeType}\r\n\r\n").toByteArray())
            body.write(file.bytes)
            body.write("\r\n".toByteArray())
        }
        body.write("--$boundary--\r\n".toByteArray())
        return request(context, url, "POST", "multipart/form-data; boundary=$boundary", body.toByteArray())
    }

    private fun request(
        context: Context,
        url: String,
        method: String,
        contentType: String?,
        body: ByteArray?
    ): JSONObject {
        val conn = URL(url).openConnection() as HttpURLConnection
        try {
            conn.requestMethod = method
        } catch (e: ProtocolException) {
            // The JDK's HttpURLConnection refuses PATCH (Android's accepts it): send it as an override.
            conn.requestMethod = "POST"
            conn.setRequestProperty("X-HTTP-Method-Override", method)
        }
        conn.connectTimeout = 15000
        conn.readTimeout = 15000
        val cookie = sessionCookieHeader(context)
        if (cookie.isNotBlank()) {
            conn.setRequestProperty("Cookie", cookie)
        }
        if (body != null) {
            conn.doOutput = true
            conn.setRequestProperty("Content-Type", contentType)
            conn.outputStream.use { it.write(body) }
        }
        // Reading responseCode is what sends the request and waits for the status, so the reply
        // headers below are only available after it.
        val code = conn.responseCode
        // Only the name=value before the first ';' is kept, so "SESSION=x; Path=/; HttpOnly" is
        // stored as "SESSION=x", and each new cookie overwrites the old one.
        conn.getHeaderField("Set-Cookie")?.let { setCookie ->
            prefs(context).edit().putString(KEY_COOKIE, setCookie.substringBefore(';').trim()).apply()
        }
        // Error replies come from errorStream, which may be null. A missing or blank body becomes
        // an empty JSONObject, so a 500 with no "message" throws "HTTP 500".
        val text = (if (code in 200..299) conn.inputStream else conn.errorStream)
            ?.use { it.readBytes().toString(Charsets.UTF_8) } ?: ""
        conn.disconnect()
        val json = if (text.isBlank()) JSONObject() else JSONObject(text)
        if (code in 200..299) return json
        val message = json.optString("message", "").ifBlank { "HTTP $code" }
        // Any 401, including one on the login call itself, clears the cookie and throws
        // SessionExpiredException with the server's message.
        if (code == 401) {
            clearSession(context)
            throw SessionExpiredException(message)
        }
        throw Exception(message)
    }

    private fun prefs(context: Context) =
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
}
