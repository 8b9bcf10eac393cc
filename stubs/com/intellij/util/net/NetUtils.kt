// Stand-in for the IntelliJ Platform API, for running the plug-in without the IDE.
package com.intellij.util.net

import java.io.IOException
import java.io.InputStream
import java.io.OutputStream

object NetUtils {
    @JvmStatic
    fun copyStreamContent(indicator: Any?, inputStream: InputStream, outputStream: OutputStream, expectedContentLength: Long): Int {
        val count = inputStream.copyTo(outputStream)
        if (expectedContentLength >= 0 && count < expectedContentLength) {
            throw IOException("Connection closed at byte $count. Expected $expectedContentLength bytes.")
        }
        return count.toInt()
    }
}
