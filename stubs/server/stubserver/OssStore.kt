// Stand-in for the unavailable backend: getOSSToken and an in-memory object store for the OSS SDK's uploads.
package stubserver

import com.sun.net.httpserver.HttpExchange
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.security.MessageDigest
import java.util.UUID
import javax.imageio.ImageIO

/**
 * The OSS SDK addresses an IP endpoint path style: PUT http://127.0.0.1:18080/<bucket>/<key>.
 * Objects are kept in memory under "<bucket>/<key>" and served back on GET, either at the same path
 * or at /<key> alone (the app builds its file URLs as <host>/<key>). A picture the catalogue names is
 * answered with a plain placeholder picture.
 */
object OssStore {
    private fun objects(state: State) = state.area("oss") { LinkedHashMap<String, ByteArray>() }

    fun register(server: StubServer) {
        server.on("getOSSToken") { call ->
            // The signature is not checked, so any credentials do; they are new for every call.
            mapOf("AccessKeyId" to "STS.stub" + call.user.id, "AccessKeySecret" to UUID.randomUUID().toString(),
                "SecurityToken" to UUID.randomUUID().toString())
        }
        server.raw("/") { exchange ->
            try {
                answer(server, exchange)
            } finally {
                exchange.close()
            }
        }
    }

    /** A blank 64x64 PNG. */
    private val placeholder: ByteArray by lazy {
        ByteArrayOutputStream().also { ImageIO.write(BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB), "png", it) }.toByteArray()
    }

    private fun answer(server: StubServer, exchange: HttpExchange) {
        val state = server.state
        val path = exchange.requestURI.path.removePrefix("/")
        val requestId = UUID.randomUUID().toString().replace("-", "").uppercase()
        exchange.responseHeaders.set("x-oss-request-id", requestId)
        when (exchange.requestMethod) {
            "PUT" -> {
                val body = exchange.requestBody.readBytes()
                if (path.indexOf('/') <= 0) {
                    exchange.sendResponseHeaders(400, -1)
                    return
                }
                synchronized(state) { objects(state)[path] = body }
                exchange.responseHeaders.set("ETag", "\"" + etag(body) + "\"")
                exchange.sendResponseHeaders(200, -1)
            }
            "GET" -> {
                val body = synchronized(state) {
                    val all = objects(state)
                    all[path] ?: all.entries.firstOrNull { it.key.substringAfter('/') == path }?.value
                } ?: placeholder.takeIf { path in server.pictures }
                if (body == null) {
                    exchange.sendResponseHeaders(404, -1)
                    return
                }
                exchange.sendResponseHeaders(200, body.size.toLong())
                exchange.responseBody.write(body)
            }
            else -> exchange.sendResponseHeaders(405, -1)
        }
    }

    private fun etag(body: ByteArray): String =
        MessageDigest.getInstance("MD5").digest(body).joinToString("") { "%02X".format(it) }

    fun get(state: State, bucket: String, key: String): ByteArray? = synchronized(state) { objects(state)["$bucket/$key"] }
}

/** The bytes last uploaded to bucket/key, or null when nothing was uploaded there. */
fun StubServer.storedObject(bucket: String, key: String): ByteArray? = OssStore.get(state, bucket, key)
