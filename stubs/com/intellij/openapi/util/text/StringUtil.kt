// Stand-in for the IntelliJ Platform API, for running the plug-in without the IDE.
package com.intellij.openapi.util.text

object StringUtil {
    @JvmStatic
    fun startsWithChar(s: CharSequence?, prefix: Char) = !s.isNullOrEmpty() && s[0] == prefix

    @JvmStatic
    fun endsWithChar(s: CharSequence?, suffix: Char) = !s.isNullOrEmpty() && s[s.length - 1] == suffix
}
