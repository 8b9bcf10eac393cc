// Stand-in for the IntelliJ Platform API, for running the plug-in without the IDE.
package com.intellij.util

fun interface Function<Param, Result> {
    fun `fun`(param: Param): Result
}
