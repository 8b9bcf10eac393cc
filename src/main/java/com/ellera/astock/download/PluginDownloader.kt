/*
 * Downloads hotfix jars over HTTP, checks each against its expected MD5 and moves them into a
 * target directory. downloadFiles launches one IO coroutine that starts every fetch at once
 * through a lazily built Retrofit service on the shared OkHttp client, writes each body to a temp
 * file under the plugin temp path, then renames the verified files into place and deletes listed
 * old jars. The callback gets true or false on the Main dispatcher. cancel stops in-flight calls
 * on that client and cancels the scope, so later launches in it will not run.
 */
package com.ellera.astock.download

import com.ellera.astock.core.AStockCore
import com.ellera.astock.core.utils.OkHttpFactory
import com.ellera.astock.util.FileDigest
import com.ellera.astock.hotfix.HotfixJarFile
import com.intellij.openapi.application.PathManager
import com.intellij.openapi.util.io.FileUtil
import com.intellij.openapi.util.io.NioFiles
import com.intellij.openapi.util.text.StringUtil
import com.intellij.util.net.NetUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.async
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.OkHttpClient
import okhttp3.ResponseBody
import retrofit2.Retrofit
import java.io.File
import java.io.IOException
import java.io.InputStream
import java.nio.file.Files
import java.nio.file.Path

object PluginDownloader {

    var cancelled = false
        private set

    private val mainScope= MainScope()

    /**
     * Created once and exposed through httpClient, so callers share its dispatcher and cancel also
     * stops their calls.
     */
    private val client by lazy {
        OkHttpFactory.create(AStockCore.debug)
    }

    private val service by lazy {
        // Built on first use with the shared client, so its requests are among those
        // cancelDispatcher cancels.
        createService("https://s01.oss.sonatype.org/".toHttpUrl(), RemoteFileService::class.java, httpClient)
    }

    val httpClient: OkHttpClient
        get() = client

    private fun cancelDispatcher() {
        client.dispatcher.cancelAll()
    }

    fun cancel() {
        cancelDispatcher()
        // A cancelled MainScope cannot run new coroutines, so this object cannot download again
        // afterwards.
        mainScope.cancel()
    }

    /**
     * The default builds a separate client, but createService always passes one.
     */
    private fun <T> buildService(baseUrl: HttpUrl, service: Class<T>,
                                 client: OkHttpClient = OkHttpFactory.create(AStockCore.debug)): T {
        return Retrofit.Builder().baseUrl(baseUrl).client(client).build().create(service)
    }

    fun <T> createService(baseUrl: HttpUrl, service: Class<T>, client: OkHttpClient): T {
        return buildService(baseUrl, service, client)
    }

    private suspend fun fetchBody(url: String): ResponseBody {
        return service.downloadFile(url)
    }

    suspend fun fetchResponseBody(url: String): ResponseBody =
        fetchBody(url)

    fun downloadFiles(jars: List<HotfixJarFile>, jarHelpers: List<String>?,
                      targetPath: String, callback: ((Boolean) -> Unit)? = null) {
        mainScope.launch(Dispatchers.IO) {
            try {
                // Every request starts before any is awaited, so downloads run concurrently;
                // awaiting in list order means the first failure aborts the batch.
                jars.map { jar ->
                    async { fetchResponseBody(jar.url) } to jar
                }.map {
                    it.first.await() to it.second
                }.map {
                    val body = it.first
                    val jar = it.second
                    val name = if (jar.jar.isNullOrBlank()) getFileName(null, jar.url, jar.url) else jar.jar
                    val tempFile = createTempDownloadFile(name)
                    body.use { writeStreamToFile(tempFile.toPath(), it.byteStream(), it.contentLength()) }
                    if (!tempFile.exists()) {
                        throw IOException("file save error: ${tempFile.absolutePath}")
                    } else if (FileDigest.fileHash(tempFile) != jar.md5) {
                        Files.deleteIfExists(tempFile.toPath())
                        throw IOException("file chunk error: ${tempFile.absolutePath}")
                    }

                    tempFile to jar
                }.apply {
                    forEach { pair ->
                        val file = pair.first
                        val jar = pair.second
                        // Uses the temp file's name, which createTempFile derives from the prefix
                        // above.
                        val target = File(targetPath, file.name)
                        Files.deleteIfExists(target.toPath())
                        FileUtil.rename(file, target)
                        if (jar.oldJars?.isNotEmpty() == true) {
                            jar.oldJars.forEach { oldFile ->
                                resolveInside(targetPath, oldFile)?.let { Files.deleteIfExists(it.toPath()) }
                            }
                        }
                        // Helpers are deleted once per jar; repeat deletes are harmless since
                        // deleteIfExists ignores missing files.
                        if (!jarHelpers.isNullOrEmpty()) {
                            jarHelpers.forEach { oldFile ->
                                resolveInside(targetPath, oldFile)?.let { Files.deleteIfExists(it.toPath()) }
                            }
                        }
                    }
                }
                withContext(Dispatchers.Main) {
                    callback?.invoke(true)
                }
            } catch (e: Exception) {
                // Any failure, including the IOExceptions above, is reported as false.
                e.printStackTrace()
                withContext(Dispatchers.Main) {
                    callback?.invoke(false)
                }
            }
        }
    }

    /**
     * Canonical paths resolve ".." and symlinks, so names escaping the base give null; with base
     * /p, "../x.jar" becomes /x.jar and is rejected. Path.startsWith compares whole segments, so
     * /pother is not inside /p.
     */
    private fun resolveInside(baseDir: String, name: String): File? {
        val base = File(baseDir).canonicalFile
        val file = File(base, name).canonicalFile
        return if (file != base && file.toPath().startsWith(base.toPath())) file else null
    }

    private fun createTempFile(name: String): File {
        val dir = File(PathManager.getPluginTempPath(), "AStock")
        if (!dir.exists() && !dir.mkdirs()) {
            throw IOException("error.cannot.create.temp.dir: ${dir.absolutePath}")
        }
        return FileUtil.createTempFile(dir, name, "", true, false)
    }

    fun createTempDownloadFile(name: String) = createTempFile(name)

    private const val FILENAME_KEY = "filename="

    private fun resolveFileName(contentDisposition: String?, url: String,
                                fallbackUrl: String
    ): String {
        var fileName: String? = null
        // For `attachment; filename="a.jar"; size=1` the value runs from after "filename=" to the
        // next ';', giving "a.jar" once quotes are stripped; with no later ';' indexOf returns -1
        // and it runs to the end.
        if (contentDisposition != null && contentDisposition.contains(FILENAME_KEY)) {
            val start = contentDisposition.indexOf(FILENAME_KEY)
            val end = contentDisposition.indexOf(';', start)
            fileName = contentDisposition.substring(start + FILENAME_KEY.length, if (end > 0) end else contentDisposition.length)
            if (StringUtil.startsWithChar(fileName, '\"') && StringUtil.endsWithChar(fileName, '\"')) {
                fileName = fileName.substring(1, fileName.length - 1)
            }
        }
        if (fileName == null) {
            // With no slash lastIndexOf gives -1, so pos is 0 and the whole string is used.
            var pos = url.lastIndexOf('/') + 1
            fileName = url.substring(pos)
            if (fileName.isEmpty() || fileName.contains("?")) {
                pos = fallbackUrl.lastIndexOf('/') + 1
                fileName = fallbackUrl.substring(pos)
            }
        }
        return fileName
    }

    fun getFileName(contentDisposition: String?, url: String,
                         fallbackUrl: String
    ): String {
        return resolveFileName(contentDisposition, url, fallbackUrl)
    }

    private fun copyStreamToFile(toPath: Path, stream: InputStream, len: Long): Path {
        NioFiles.createDirectories(toPath.parent)
        // Parent directories are created and any old file removed before writing.
        Files.deleteIfExists(toPath)
        Files.newOutputStream(toPath).use { out ->
            NetUtils.copyStreamContent(null, stream, out, len)
        }
        return toPath
    }

    fun writeStreamToFile(toPath: Path, stream: InputStream, len: Long): Path {
        return copyStreamToFile(toPath, stream, len)
    }
}
