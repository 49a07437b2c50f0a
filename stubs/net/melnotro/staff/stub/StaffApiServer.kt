// Stand-in for the staff API server, which can't be had here: it keeps one staff member in memory,
// seeded from a JSON file (stubs/staff.json by default), and serves the calls the app makes.
package net.melnotro.staff.stub

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.util.UUID
import org.json.JSONObject

class StaffApiServer(seed: File, host: String, port: Int) {

    /** The staff member's stored record, as in the seed file. */
    val staff = JSONObject(seed.readText())
    /** Uploaded images by the path they are served at: content type and bytes. */
    val images = mutableMapOf<String, Pair<String, ByteArray>>()
    /** The session cookies handed out at login. */
    val sessions = mutableSetOf<String>()
    private val server = HttpServer.create(InetSocketAddress(host, port), 0)

    init {
        server.createContext("/") { ex ->
            try {
                handle(ex)
            } catch (e: Exception) {
                send(ex, 500, JSONObject().put("message", e.toString()))
            }
        }
    }

    fun start() = server.start()

    fun stop() = server.stop(0)

    private fun handle(ex: HttpExchange) {
        val method = ex.requestHeaders.getFirst("X-HTTP-Method-Override") ?: ex.requestMethod
        val path = ex.requestURI.path
        if (method == "POST" && path == "$API/login") return login(ex)
        val cookie = ex.requestHeaders.getFirst("Cookie").orEmpty()
        if (cookie.split(';').none { it.trim() in sessions }) {
            return send(ex, 401, JSONObject().put("message", "로그인이 필요합니다."))
        }
        when {
            path == "$API/me" && method == "GET" -> send(ex, 200, me())
            path == "$API/me" && method == "PATCH" -> {
                val body = jsonBody(ex)
                PROFILE_KEYS.filter { body.has(it) }.forEach { staff.put(it, body.getString(it)) }
                send(ex, 200, me())
            }
            path == "$API/me/password" && method == "PATCH" -> changePassword(ex)
            path == "$API/me/identity" && method == "POST" -> identity(ex)
            method == "GET" && path in images -> {
                val (type, bytes) = images.getValue(path)
                send(ex, 200, type, bytes)
            }
            else -> send(ex, 404, JSONObject().put("message", "찾을 수 없습니다."))
        }
    }

    private fun login(ex: HttpExchange) {
        val body = jsonBody(ex)
        if (body.optString("id") != staff.getString("login_id") ||
            body.optString("password") != staff.getString("password")
        ) {
            return send(ex, 401, JSONObject().put("message", "아이디 또는 비밀번호가 올바르지 않습니다."))
        }
        val session = "SESSION=${UUID.randomUUID()}"
        sessions.add(session)
        ex.responseHeaders.add("Set-Cookie", "$session; Path=/; HttpOnly")
        send(ex, 200, JSONObject().put("message", "로그인되었습니다."))
    }

    private fun me(): JSONObject {
        val driver = JSONObject()
        DRIVER_KEYS.forEach { driver.put(it, staff.optString(it)) }
        return JSONObject().put("driver", driver)
    }

    private fun changePassword(ex: HttpExchange) {
        val body = jsonBody(ex)
        val newPassword = body.optString("newPassword")
        val error = when {
            body.optString("currentPassword") != staff.getString("password") -> "현재 비밀번호가 올바르지 않습니다."
            newPassword != body.optString("confirmPassword") -> "새 비밀번호 확인이 일치하지 않습니다."
            newPassword.length < 8 -> "새 비밀번호는 8자 이상이어야 합니다."
            else -> null
        }
        if (error != null) return send(ex, 400, JSONObject().put("message", error))
        staff.put("password", newPassword)
        send(ex, 200, JSONObject().put("message", "비밀번호가 변경되었습니다."))
    }

    private fun identity(ex: HttpExchange) {
        val boundary = ex.requestHeaders.getFirst("Content-Type").orEmpty().substringAfter("boundary=", "")
        if (boundary.isEmpty()) return send(ex, 400, JSONObject().put("message", "multipart/form-data가 아닙니다."))
        // ISO-8859-1 maps each byte to one char and back, so file bytes survive the split.
        val body = String(ex.requestBody.readBytes(), Charsets.ISO_8859_1)
        for (part in body.split("--$boundary").drop(1)) {
            val head = part.substringBefore("\r\n\r\n")
            val field = Regex("name=\"([^\"]+)\"").find(head)?.groupValues?.get(1) ?: continue
            if (field !in IMAGE_FIELDS) continue
            val type = Regex("Content-Type: *(\\S+)", RegexOption.IGNORE_CASE).find(head)?.groupValues?.get(1)
                ?: "application/octet-stream"
            val bytes = part.substringAfter("\r\n\r\n").removeSuffix("\r\n").toByteArray(Charsets.ISO_8859_1)
            val path = "/uploads/$field/${UUID.randomUUID()}"
            images[path] = type to bytes
            staff.put(IMAGE_FIELDS.getValue(field), path)
        }
        val missing = IMAGE_FIELDS.filterValues { staff.optString(it).isBlank() }.keys
        if (missing.isNotEmpty()) {
            return send(ex, 400, JSONObject().put("message", "사진이 없습니다: ${missing.joinToString()}"))
        }
        staff.put("identity_status", "pending")
        staff.put("identity_reject_reason", "")
        send(ex, 200, JSONObject().put("message", "본인인증이 제출되었습니다."))
    }

    private fun jsonBody(ex: HttpExchange) = JSONObject(ex.requestBody.readBytes().toString(Charsets.UTF_8))

    private fun send(ex: HttpExchange, code: Int, json: JSONObject) =
        send(ex, code, "application/json; charset=utf-8", json.toString().toByteArray())

    private fun send(ex: HttpExchange, code: Int, type: String, bytes: ByteArray) {
        ex.responseHeaders.set("Content-Type", type)
        ex.sendResponseHeaders(code, bytes.size.toLong())
        ex.responseBody.use { it.write(bytes) }
    }

    companion object {
        const val API = "/api/staff"
        val PROFILE_KEYS = listOf(
            "name", "phone", "vehicle_number", "home_address",
            "emergency_name", "emergency_relation", "emergency_phone"
        )
        val IMAGE_FIELDS = mapOf(
            "id_card" to "id_card_url", "face" to "face_url", "residence_copy" to "residence_copy_url"
        )
        val DRIVER_KEYS = PROFILE_KEYS + IMAGE_FIELDS.values + listOf("identity_status", "identity_reject_reason")
    }
}

/** Starts the stand-in alone on localhost:8080, the app's default server; args[0] names another seed file. */
fun main(args: Array<String>) {
    val seed = File(args.firstOrNull() ?: "stubs/staff.json")
    StaffApiServer(seed, "localhost", 8080).start()
    println("Stand-in staff API server on http://localhost:8080${StaffApiServer.API} ($seed)")
}
