// Stand-in for the unavailable backend: a small local replacement server on 127.0.0.1.
package stubserver

import com.google.gson.GsonBuilder
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpHandler
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.security.MessageDigest
import java.util.TreeMap

/** A refusal: answered as status false with this code and message (code_user_msg). */
class Refusal(message: String, val code: String = "400") : Exception(message)

fun refuse(message: String): Nothing = throw Refusal(message)

/** One request to /api/<method>: its parameters and the session found from its token. */
class Call(val server: StubServer, val method: String, val params: Map<String, String>, val session: Session?) {
    val state: State get() = server.state
    val user: User get() = session?.user ?: throw Refusal("登录已失效，请重新登录", StubServer.TOKEN_INVALID)

    /** A required, non-blank parameter. */
    fun param(name: String): String = params[name]?.takeIf { it.isNotBlank() } ?: refuse("缺少参数 $name")

    fun opt(name: String): String = params[name] ?: ""
}

/** The BaseListBean shape: everything on one page. */
fun page(items: List<Any?>, isFinish: Int = 0): Map<String, Any> =
    mapOf("total" to items.size, "total_page" to 1, "data" to items, "is_finish" to isFinish)

/**
 * Answers POST (form) or GET /api/<method> with the envelope {code, code_msg, code_user_msg, result,
 * status, type}. Each area registers its handlers with on(); refusals are thrown as Refusal.
 */
class StubServer(val port: Int = 18080) {
    private val catalogueText = StubServer::class.java.getResource("catalogue.json")!!.readText()
    /** The paths of the pictures the catalogue names; each is served as a placeholder at this server's address. */
    val pictures: Set<String> = PICTURE.findAll(catalogueText).map { it.groupValues[1] }.toSet()
    val catalogue: JsonObject = JsonParser.parseString(catalogueText.replace(PICTURE) { "http://127.0.0.1:$port/" + it.groupValues[1] }).asJsonObject
    val state = State(catalogue)

    private class Endpoint(val public: Boolean, val handler: (Call) -> Any?)
    private val endpoints = HashMap<String, Endpoint>()
    private val raw = LinkedHashMap<String, HttpHandler>()
    private var http: HttpServer? = null

    init {
        AccountApi.register(this)
        CourseApi.register(this)
        LearningApi.register(this)
        QuestionApi.register(this)
        WorksApi.register(this)
        MeetingApi.register(this)
        OrderApi.register(this)
        ActivityApi.register(this)
        OssStore.register(this)
    }

    /** Registers api/<method>. A public method answers without a token; others refuse with 401. */
    fun on(method: String, public: Boolean = false, handler: (Call) -> Any?) {
        endpoints[method] = Endpoint(public, handler)
    }

    /** The port is fixed by the app's setting: when another run on this machine holds it, wait for it (up to 5 min). */
    private fun bind(): HttpServer {
        val until = System.currentTimeMillis() + 300_000
        while (true) {
            try { return HttpServer.create(InetSocketAddress("127.0.0.1", port), 0) }
            catch (e: java.net.BindException) { if (System.currentTimeMillis() > until) throw e; Thread.sleep(500) }
        }
    }

    /** Registers a plain HTTP handler for another path (e.g. uploads); call before start(). */
    fun raw(path: String, handler: HttpHandler) {
        raw[path] = handler
    }

    fun start() {
        val server = bind()
        server.createContext("/api/") { exchange ->
            try {
                answer(exchange)
            } finally {
                exchange.close()
            }
        }
        for ((path, handler) in raw) server.createContext(path, handler)
        server.start()
        http = server
    }

    fun stop() {
        http?.stop(0)
        http = null
    }

    private fun answer(exchange: HttpExchange) {
        val method = exchange.requestURI.path.removePrefix("/api/")
        val params = HashMap<String, String>()
        parseForm(exchange.requestURI.rawQuery, params)
        parseForm(exchange.requestBody.readBytes().toString(Charsets.UTF_8), params)
        val endpoint = endpoints[method]
        if (endpoint == null) {
            send(exchange, 404, envelope("404", "unknown method $method", null))
            return
        }
        val body = try {
            synchronized(state) {
                if (params["sign"] != sign(params)) refuse("签名错误")
                val session = params["token"]?.let { state.tokens[it] }
                if (!endpoint.public && session == null) throw Refusal("登录已失效，请重新登录", TOKEN_INVALID)
                envelope("200", "", endpoint.handler(Call(this, method, params, session)))
            }
        } catch (e: Refusal) {
            envelope(e.code, e.message ?: "", null)
        } catch (e: Exception) {
            e.printStackTrace()
            send(exchange, 500, envelope("500", e.toString(), null))
            return
        }
        send(exchange, 200, body)
    }

    private fun envelope(code: String, message: String, result: Any?): String {
        val ok = code == "200"
        return gson.toJson(mapOf("code" to code, "code_msg" to if (ok) "ok" else message,
            "code_user_msg" to message, "result" to result, "status" to ok, "type" to ""))
    }

    private fun send(exchange: HttpExchange, status: Int, body: String) {
        val bytes = body.toByteArray(Charsets.UTF_8)
        exchange.responseHeaders.set("Content-Type", "application/json; charset=utf-8")
        exchange.sendResponseHeaders(status, bytes.size.toLong())
        exchange.responseBody.write(bytes)
    }

    companion object {
        const val TOKEN_INVALID = "401"
        /** The app's sign salt (HelperUtils.getDataSign). */
        const val SIGN_SECRET = "YOUR_SAFE_CODE"
        /** A picture in the catalogue: its file host there stands for this server. */
        private val PICTURE = Regex("http://cdn\\.example/([^\",]+\\.(?:png|jpg))")
        val gson = GsonBuilder().disableHtmlEscaping().serializeNulls().create()
        private val signGson = GsonBuilder().disableHtmlEscaping().create()

        /** The app's sign: MD5 hex of the sorted JSON of all other parameters plus the secret. */
        fun sign(params: Map<String, String>): String {
            val json = signGson.toJson(TreeMap(params.filterKeys { it != "sign" }))
            return md5(json + SIGN_SECRET)
        }

        fun md5(s: String): String =
            MessageDigest.getInstance("MD5").digest(s.toByteArray(Charsets.UTF_8)).joinToString("") { "%02x".format(it) }

        private fun parseForm(text: String?, into: MutableMap<String, String>) {
            if (text.isNullOrEmpty()) return
            for (pair in text.split('&')) {
                if (pair.isEmpty()) continue
                val parts = pair.split('=', limit = 2)
                into[URLDecoder.decode(parts[0], "UTF-8")] = URLDecoder.decode(parts.getOrElse(1) { "" }, "UTF-8")
            }
        }
    }
}
