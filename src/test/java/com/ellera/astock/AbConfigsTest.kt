/*
 * Tests the remote-config paths: the hotfix jars installed at start-up, the downloader's digest
 * check and the parsing of the dynamic-channel flag. Files are served from the files folder of the
 * StubServer data, and the MD5 of each file served is computed here so the flag can name it.
 */
package com.ellera.astock

import com.ellera.ab.AB
import com.ellera.astock.TestPlugin.waitUntil
import com.ellera.astock.abconfig.AbConfigs
import com.ellera.astock.core.data.AStockChannel
import com.ellera.astock.download.PluginDownloader
import com.ellera.astock.hotfix.HotfixJarFile
import org.junit.jupiter.api.BeforeAll
import java.io.File
import java.security.MessageDigest
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertNull
import kotlin.test.assertTrue

class AbConfigsTest {
    companion object {
        /**
         * The plug-in's lib folder under the test IDE home, where applyHotfix writes.
         */
        private val lib = File(TestPlugin.home, "plugins/AStock/lib")

        /**
         * Writes the bytes under files/ and returns their MD5 as 32 lowercase hex characters.
         */
        private fun serve(name: String, bytes: ByteArray): String {
            File(TestPlugin.dataDir, "files").apply { mkdirs() }.resolve(name).writeBytes(bytes)
            return MessageDigest.getInstance("MD5").digest(bytes).joinToString("") { "%02x".format(it) }
        }

        /** The hotfix flag is read at start-up, before any test starts the plug-in. */
        @BeforeAll
        @JvmStatic
        fun hotfixFlag() {
            // This runs before any test touches host, so start-up reads this flag.
            val md5 = serve("fix.jar", "new classes".toByteArray())
            lib.mkdirs()
            // old.jar is named in old_jar, helper.jar in delete_jars, and kept.jar in neither.
            listOf("old.jar", "helper.jar", "kept.jar").forEach { File(lib, it).writeText("old") }
            // Only the first package applies to 2023.1.1; the second, for 2022.3, would add
            // other.jar.
            TestPlugin.setFlag(
                """[{"version":"2","applied_versions":["2023.1.1"],"delete_jars":["helper.jar"],
                   "update_jars":[{"url":"${TestPlugin.url}/files/fix.jar","md5":"$md5","old_jar":["old.jar"]}]},
                   {"version":"3","applied_versions":["2022.3"],
                   "update_jars":[{"url":"${TestPlugin.url}/files/fix.jar","md5":"$md5","jar":"other.jar"}]}]"""
            )
        }
    }

    @Test
    fun `start-up installs the hotfix jars for this version and removes the old ones`() {
        // Touching host starts the plug-in and with it the hotfix.
        TestPlugin.host
        waitUntil("the hotfix jar") { File(lib, "fix.jar").exists() && !File(lib, "old.jar").exists() }
        assertEquals("new classes", File(lib, "fix.jar").readText())
        // fix.jar is added, old.jar replaced, helper.jar deleted and kept.jar left; other.jar's
        // absence shows the version filter at work.
        assertEquals(listOf("fix.jar", "kept.jar"), lib.list()!!.sorted())
    }

    @Test
    fun `a jar whose digest differs from its md5 is not installed`() {
        serve("bad.jar", "tampered".toByteArray())
        // A four-character md5 can never equal a 32-character digest.
        val jar = AB.gson.fromJson("""{"url":"${TestPlugin.url}/files/bad.jar","md5":"0123"}""", HotfixJarFile::class.java)
        var installed: Boolean? = null
        // No delete list; the callback reports whether the jar was installed.
        PluginDownloader.downloadFiles(listOf(jar), null, lib.apply { mkdirs() }.path) { installed = it }
        waitUntil("the download") { installed != null }
        assertFalse(installed!!)
        // A failed check leaves no file behind.
        assertFalse(File(lib, "bad.jar").exists())
    }

    @Test
    fun `the flag gives the dynamic channels, and nothing when it doesn't parse`() {
        TestPlugin.host
        TestPlugin.setFlag("""[{"id":"bull_rank","title":"Bull Rank","iconName":"bull_rank"}]""")
        // The flag file is read again on each load, so a new flag applies without a restart.
        assertEquals(listOf(AStockChannel.Dynamic("bull_rank", "Bull Rank", "bull_rank")), AbConfigs.loadDynamicChannels())
        TestPlugin.setFlag("not a list")
        // Text that doesn't parse gives null rather than an exception.
        assertNull(AbConfigs.loadDynamicChannels())
        assertTrue(TestPlugin.host.toolWindow("AStock") != null)
    }
}
