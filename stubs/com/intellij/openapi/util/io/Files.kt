// Stand-in for the IntelliJ Platform API, for running the plug-in without the IDE.
package com.intellij.openapi.util.io

import java.io.File
import java.nio.file.*

object FileUtil {
    @JvmStatic
    fun rename(source: File, target: File) {
        target.parentFile?.mkdirs()
        Files.move(source.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING)
    }

    // Exactly File(dir, prefix + suffix).
    @JvmStatic
    fun createTempFile(dir: File, prefix: String, suffix: String?, create: Boolean, deleteOnExit: Boolean) = File(dir, prefix + suffix.orEmpty()).apply {
        dir.mkdirs()
        if (create) createNewFile()
        if (deleteOnExit) deleteOnExit()
    }
}

object NioFiles {
    @JvmStatic fun createDirectories(path: Path): Path = Files.createDirectories(path)
}
