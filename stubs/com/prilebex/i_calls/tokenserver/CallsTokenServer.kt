// Stand-in for the app's call token server (voice-token.example, video-rooms.example): a loopback HTTP server that signs tokens and creates rooms.
package com.prilebex.i_calls.tokenserver

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.security.SecureRandom
import java.util.Base64
import java.util.Collections
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec

/**
 * Serves CallsApi's three paths on 127.0.0.1: /access-token?userId= (voice token), /get_access_token?userId=&roomName=
 * (room token, 404 for a room not created) and /create_video_room?roomName= ({"roomName": ...}). Tokens are "payload.signature", the payload naming
 * the user, the room and the time, signed with a key made at start.
 */
class CallsTokenServer(port: Int = 0) {
    private val key = ByteArray(32).also { SecureRandom().nextBytes(it) }
    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)
    private val rooms: MutableSet<String> = Collections.synchronizedSet(mutableSetOf())

    val url: String get() = "http://127.0.0.1:${server.address.port}/"

    init {
        server.createContext("/access-token") { it.answer(listOf("userId")) { q -> json(token(q["userId"]!!, "")) } }
        server.createContext("/get_access_token") {
            it.answer(listOf("userId", "roomName")) { q ->
                q["roomName"]!!.takeIf { name -> name in rooms }?.let { name -> json(token(q["userId"]!!, name)) }
            }
        }
        server.createContext("/create_video_room") {
            it.answer(listOf("roomName")) { q -> rooms += q["roomName"]!!; "{\"roomName\":${json(q["roomName"]!!)}}" }
        }
    }

    fun start() = apply { server.start() }

    fun stop() = server.stop(0)

    private fun token(userId: String, roomName: String): String {
        val encoder = Base64.getUrlEncoder().withoutPadding()
        val payload = "{\"identity\":${json(userId)},\"room\":${json(roomName)},\"iat\":${System.currentTimeMillis() / 1000}}"
        val mac = Mac.getInstance("HmacSHA256").apply { init(SecretKeySpec(key, "HmacSHA256")) }
        val body = encoder.encodeToString(payload.toByteArray())
        return body + "." + encoder.encodeToString(mac.doFinal(body.toByteArray()))
    }

    private fun json(value: String) =
        "\"" + value.replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n") + "\""

    /** Answers 400 when a required query parameter is missing or empty, else the JSON that [body] makes, or 404 for null. */
    private fun HttpExchange.answer(required: List<String>, body: (Map<String, String>) -> String?) {
        val query = requestURI.rawQuery.orEmpty().split('&').filter { '=' in it }.associate {
            val (name, value) = it.split('=', limit = 2)
            URLDecoder.decode(name, "UTF-8") to URLDecoder.decode(value, "UTF-8")
        }
        val missing = required.filter { query[it].isNullOrEmpty() }
        val (code, text) = if (requestMethod != "GET" || missing.isNotEmpty()) {
            400 to "{\"error\":${json("missing " + missing.joinToString())}}"
        } else {
            body(query)?.let { 200 to it } ?: (404 to "{\"error\":\"not found\"}")
        }
        val bytes = text.toByteArray()
        responseHeaders.add("Content-Type", "application/json")
        sendResponseHeaders(code, bytes.size.toLong())
        responseBody.use { it.write(bytes) }
    }
}
