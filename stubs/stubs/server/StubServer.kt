// Replacement for the market-data, Flagsmith flag and hotfix file servers, computing answers from its data files.
package stubs.server

import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.math.BigDecimal
import java.math.RoundingMode
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.concurrent.Executors

/**
 * One local HTTP server standing in for three remote ones:
 * - `/market/`  search, quotes and channels computed from `<dataDir>/stocks.json`;
 * - `/api/v1/`  the Flagsmith SDK API (`POST identities/`, `GET flags/`) from `<dataDir>/flags.json`;
 * - `/files/`   files served from `<dataDir>/files/`.
 * Data files are read anew on each request, so they can be edited while it runs.
 */
object StubServer {

    private val gson = Gson()

    fun start(port: Int, dataDir: File): HttpServer {
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)
        server.createContext("/market/") { ex -> guard(ex) { market(ex, dataDir) } }
        server.createContext("/api/v1/") { ex -> guard(ex) { flagsmith(ex, dataDir) } }
        server.createContext("/files/") { ex -> guard(ex) { files(ex, dataDir) } }
        server.executor = Executors.newFixedThreadPool(4) { r -> Thread(r, "stub-server").apply { isDaemon = true } }
        server.start()
        return server
    }

    @JvmStatic
    fun main(args: Array<String>) {
        val port = System.getProperty("stubs.port", "8901").toInt()
        val dataDir = File(System.getProperty("stubs.data", "stubs/data"))
        val server = start(port, dataDir)
        println("StubServer on http://127.0.0.1:${server.address.port}/ (data ${dataDir.absolutePath})")
        Thread.currentThread().join()
    }

    // ---- market data ----

    private fun market(ex: HttpExchange, dataDir: File) {
        if (ex.requestMethod != "GET") return text(ex, 405, "method not allowed")
        val sub = ex.requestURI.path.removePrefix("/market/")
        val data = JsonParser.parseString(File(dataDir, "stocks.json").readText()).asJsonObject
        val stocks = data.getAsJsonArray("stocks").map { it.asJsonObject }
        val bySymbol = stocks.associateBy { symbol(it) }
        val query = query(ex)
        when {
            sub == "search" -> {
                val k = query["keyword"].orEmpty().trim().lowercase()
                val hits = if (k.isEmpty()) emptyList() else stocks.filter {
                    it["code"].asString.lowercase().contains(k) || it["name"].asString.lowercase().contains(k)
                }
                json(ex, 200, JsonArray().apply {
                    hits.forEach { s -> add(JsonObject().apply { add("name", s["name"]); add("code", s["code"]); add("isSh", s["isSh"]) }) }
                })
            }
            sub == "quotes" -> json(ex, 200, quoteRows(query["codes"].orEmpty().split(','), bySymbol))
            sub.startsWith("channel/") -> {
                val id = sub.removePrefix("channel/")
                val members = data.getAsJsonObject("channels")?.getAsJsonArray(id)
                    ?: return text(ex, 404, "unknown channel: $id")
                json(ex, 200, quoteRows(members.map { it.asString }, bySymbol))
            }
            else -> text(ex, 404, "not found: ${ex.requestURI.path}")
        }
    }

    private fun symbol(s: JsonObject) = (if (s["isSh"].asBoolean) "sh" else "sz") + s["code"].asString

    private fun quoteRows(symbols: List<String>, bySymbol: Map<String, JsonObject>) = JsonArray().apply {
        symbols.mapNotNull { bySymbol[it.trim().lowercase()] }.forEach { s ->
            val price = s["price"].asDouble
            val prev = s["prevClose"].asDouble
            val change = price - prev
            add(JsonObject().apply {
                add("name", s["name"]); add("code", s["code"])
                addProperty("price", price)
                addProperty("change", round2(change))
                addProperty("changePercent", if (prev == 0.0) 0.0 else round2(change / prev * 100))
            })
        }
    }

    private fun round2(x: Double) = BigDecimal.valueOf(x).setScale(2, RoundingMode.HALF_UP).toDouble()

    // ---- Flagsmith SDK API ----

    private fun flagsmith(ex: HttpExchange, dataDir: File) {
        val sub = ex.requestURI.path.removePrefix("/api/v1/").trimEnd('/')
        val flags = JsonParser.parseString(File(dataDir, "flags.json").readText()).asJsonObject
        val states = JsonArray()
        flags.entrySet().forEachIndexed { i, (name, value) ->
            states.add(JsonObject().apply {
                addProperty("id", i + 1)
                add("feature", JsonObject().apply { addProperty("id", i + 1); addProperty("name", name); addProperty("type", "STANDARD") })
                add("feature_state_value", value)
                // Every flag comes out enabled, with ids numbered from 1 in file order and the
                // value copied as stored. Flagsmith keeps a separate enabled switch for each
                // feature state, so a disabled flag cannot be served here.
                addProperty("enabled", true)
            })
        }
        when {
            // No X-Environment-Key header is read, so requests with any key or with none are
            // answered alike, unlike the Flagsmith API, which requires one.
            sub == "flags" && ex.requestMethod == "GET" -> json(ex, 200, states)
            sub == "identities" && ex.requestMethod == "POST" -> {
                val body = ex.requestBody.reader(Charsets.UTF_8).readText()
                val req = if (body.isBlank()) JsonObject() else JsonParser.parseString(body).asJsonObject
                val identifier = req["identifier"]?.takeIf { it.isJsonPrimitive }?.asString
                if (identifier.isNullOrEmpty()) return text(ex, 400, "identifier is required")
                // Traits are only echoed back and never change the flags, which are the same for
                // every identifier. In Flagsmith, traits can put an identity into segments whose
                // overrides alter its flags.
                val traits = JsonArray()
                req.getAsJsonArray("traits")?.forEach { t ->
                    val o = t.asJsonObject
                    traits.add(JsonObject().apply { add("trait_key", o["trait_key"]); add("trait_value", o["trait_value"]) })
                }
                json(ex, 200, JsonObject().apply { addProperty("identifier", identifier); add("flags", states); add("traits", traits) })
            }
            sub == "flags" || sub == "identities" -> text(ex, 405, "method not allowed")
            else -> text(ex, 404, "not found: ${ex.requestURI.path}")
        }
    }

    // ---- hotfix files ----

    private fun files(ex: HttpExchange, dataDir: File) {
        if (ex.requestMethod != "GET") return text(ex, 405, "method not allowed")
        val name = URLDecoder.decode(ex.requestURI.rawPath.removePrefix("/files/"), Charsets.UTF_8)
        if (name.isEmpty() || name.contains("..") || name.startsWith("/") || name.contains('\\')) return text(ex, 400, "bad file name")
        val file = File(File(dataDir, "files"), name)
        if (!file.isFile) return text(ex, 404, "no such file: $name")
        ex.responseHeaders.set("Content-Type", "application/octet-stream")
        ex.sendResponseHeaders(200, file.length().takeIf { it > 0 } ?: -1)
        ex.responseBody.use { out -> file.inputStream().use { it.copyTo(out) } }
    }

    // ---- plumbing ----

    private fun query(ex: HttpExchange): Map<String, String> =
        ex.requestURI.rawQuery.orEmpty().split('&').filter { it.isNotEmpty() }.associate {
            val (k, v) = (it.split('=', limit = 2) + "").take(2)
            URLDecoder.decode(k, Charsets.UTF_8) to URLDecoder.decode(v, Charsets.UTF_8)
        }

    private fun guard(ex: HttpExchange, block: () -> Unit) = try {
        block()
    } catch (e: Exception) {
        runCatching { text(ex, 500, "stub error: $e") }
        Unit
    } finally {
        ex.close()
    }

    private fun json(ex: HttpExchange, code: Int, body: JsonElement) =
        send(ex, code, "application/json; charset=utf-8", gson.toJson(body).toByteArray())

    private fun text(ex: HttpExchange, code: Int, body: String) =
        send(ex, code, "text/plain; charset=utf-8", body.toByteArray())

    private fun send(ex: HttpExchange, code: Int, type: String, bytes: ByteArray) {
        ex.responseHeaders.set("Content-Type", type)
        ex.sendResponseHeaders(code, if (bytes.isEmpty()) -1 else bytes.size.toLong())
        if (bytes.isNotEmpty()) ex.responseBody.write(bytes)
    }
}
