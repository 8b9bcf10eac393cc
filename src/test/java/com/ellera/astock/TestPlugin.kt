/*
 * Shared fixture. It starts StubServer on a free port over a temp copy of stubs/data, points the
 * plug-in's system properties at it and at a temp IDE home, and captures the telemetry log lines.
 * The host is created lazily on the Swing thread, after the init block has set the properties.
 * onEdt and waitUntil run every UI check on the Swing thread.
 */
package com.ellera.astock

import com.google.gson.Gson
import stubs.host.PluginHost
import stubs.server.StubServer
import java.awt.Component
import java.awt.Container
import java.io.File
import java.nio.file.Files
import java.util.logging.Handler
import java.util.logging.LogRecord
import java.util.logging.Logger
import javax.swing.SwingUtilities
import kotlin.test.fail

/**
 * The plug-in as the host runs it, against the server replacement on 127.0.0.1 with a copy of
 * stubs/data; each test class runs in a JVM of its own.
 */
object TestPlugin {
    val dataDir: File = Files.createTempDirectory("astock-data").toFile().also { File("stubs/data").copyRecursively(it) }
    val home: File = Files.createTempDirectory("astock-ide").toFile()
    /**
     * Port 0 lets the server pick a free port, which is read back from its address.
     */
    val url = "http://127.0.0.1:${StubServer.start(0, dataDir).address.port}"

    /** Telemetry lines, in order. */
    val telemetry: MutableList<String> = java.util.Collections.synchronizedList(mutableListOf())
    /**
     * Holding the logger keeps it, and the handler added to it, from being collected.
     */
    private val telemetryLogger = Logger.getLogger("com.ellera.astock.telemetry.AStockTelemetry")

    init {
        System.setProperty("astock.market.url", "$url/market/")
        System.setProperty("astock.flagsmith.url", "$url/api/v1/")
        System.setProperty("idea.config.path", "$home/config")
        System.setProperty("idea.plugins.path", "$home/plugins")
        telemetryLogger.addHandler(object : Handler() {
            // Only the message is kept, such as "add_code table 000001".
            override fun publish(record: LogRecord) { telemetry += record.message }
            override fun flush() {}
            override fun close() {}
        })
    }

    val host: PluginHost by lazy { onEdt { PluginHost().apply { load(); frameCreated() } } }

    /** Sets the A/B flag that every loader reads. */
    fun setFlag(json: String) = File(dataDir, "flags.json").writeText(Gson().toJson(mapOf("" to json)))

    fun <T> onEdt(block: () -> T): T {
        var result: Result<T>? = null
        // runCatching carries any exception out of invokeAndWait, and getOrThrow rethrows it on
        // the test thread.
        SwingUtilities.invokeAndWait { result = runCatching(block) }
        return result!!.getOrThrow()
    }

    fun waitUntil(what: String, condition: () -> Boolean) {
        // Gives up after 15 s, checking every 50 ms on the Swing thread.
        val end = System.currentTimeMillis() + 15_000
        while (!onEdt(condition)) {
            if (System.currentTimeMillis() > end) fail("timed out waiting for $what")
            Thread.sleep(50)
        }
    }

    /**
     * The component first, then all its descendants, depth first.
     */
    fun Component.all(): List<Component> = listOf(this) + ((this as? Container)?.components?.flatMap { it.all() } ?: emptyList())

    inline fun <reified T : Component> Component.find(): List<T> = all().filterIsInstance<T>()
}
