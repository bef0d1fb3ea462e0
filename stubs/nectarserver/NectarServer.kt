// Stand-in for the app's own server, which cannot be had here: an HTTP server on this machine's
// loopback address for NectarApi's four routes. It makes an RSA key pair at start, hands out the
// public key, decrypts each request with the crypto library, and prints each new one-time code to
// standard output (standing in for the SMS the real server sends).
package nectarserver

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.melmeza.crypto.encryption.AsymmetricEncryption
import com.melmeza.crypto.encryption.KeyPair
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.security.SecureRandom
import java.util.Base64
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

class NectarServer(port: Int = 0) : AutoCloseable {

    /** A request as the server decrypted it. */
    data class Request(val route: String, val body: JsonObject)

    private val keyPair = KeyPair.createWithoutWrapper()
    private val gson = Gson()
    private val random = SecureRandom()
    private val codes = ConcurrentHashMap<String, Int>()
    private val pushTokens = ConcurrentHashMap<String, String>()
    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)

    /** Every request the server could read, oldest first. */
    val requests = CopyOnWriteArrayList<Request>()

    val url: String
        get() = "http://127.0.0.1:${server.address.port}/"

    val publicKeyPem: String =
        "-----BEGIN PUBLIC KEY-----\n" +
            Base64.getMimeEncoder(64, "\n".toByteArray()).encodeToString(keyPair.public.encoded) +
            "\n-----END PUBLIC KEY-----"

    init {
        server.createContext("/public-key") { exchange ->
            requests += Request("public-key", JsonObject())
            respond(exchange, 200, gson.toJson(mapOf("key" to publicKeyPem)))
        }
        server.createContext("/nectar/register") { exchange -> handle(exchange, "register", ::register) }
        server.createContext("/nectar/verify") { exchange -> handle(exchange, "verify", ::verify) }
        server.createContext("/nectar/update-push-token") { exchange -> handle(exchange, "update-push-token", ::updatePushToken) }
    }

    fun start() = apply { server.start() }

    fun stop() = server.stop(0)

    override fun close() = stop()

    /** The code last sent to this number, as the SMS would show it. */
    fun codeFor(phoneNumber: String): String? = codes[userOf(phoneNumber)]?.toString()

    private fun register(body: JsonObject): Int {
        val user = userOf(body.string("phoneNumber") ?: return 400)
        if (body.string("deviceId") == null || body.string("pushToken") == null || body.string("language") == null) return 400
        val code = 100000 + random.nextInt(900000)
        codes[user] = code
        pushTokens[user] = body.string("pushToken")!!
        println("[nectar server] code for $user: $code")
        return 200
    }

    private fun verify(body: JsonObject): Int {
        val user = userOf(body.string("phoneNumber") ?: return 400)
        val code = body.get("code")?.takeIf { it.isJsonPrimitive }?.asInt ?: return 400
        return if (codes[user] == code) 200 else 400
    }

    private fun updatePushToken(body: JsonObject): Int {
        val user = userOf(body.string("phoneNumber") ?: return 400)
        val token = body.string("pushToken") ?: return 400
        if (!pushTokens.containsKey(user)) return 404
        pushTokens[user] = token
        return 200
    }

    private fun handle(exchange: HttpExchange, route: String, action: (JsonObject) -> Int) {
        val body = try {
            val payload = gson.fromJson(exchange.requestBody.reader().readText(), JsonObject::class.java)
            gson.fromJson(AsymmetricEncryption.decryptWithKeyWrap(payload.string("data")!!, keyPair.private), JsonObject::class.java)!!
        } catch (e: Exception) {
            return respond(exchange, 400, null)
        }
        requests += Request(route, body)
        respond(exchange, action(body), null)
    }

    private fun respond(exchange: HttpExchange, status: Int, json: String?) {
        val bytes = json?.toByteArray()
        if (bytes != null) exchange.responseHeaders.add("Content-Type", "application/json")
        exchange.sendResponseHeaders(status, bytes?.size?.toLong() ?: -1)
        bytes?.let { exchange.responseBody.write(it) }
        exchange.close()
    }

    private fun JsonObject.string(name: String): String? =
        get(name)?.takeIf { it.isJsonPrimitive }?.asString

    /** One user for a number written as typed or in E.164: +1 and the ten US digits. */
    private fun userOf(phoneNumber: String): String {
        val digits = phoneNumber.filter { it.isDigit() }
        return "+" + if (digits.length == 10) "1$digits" else digits
    }
}
