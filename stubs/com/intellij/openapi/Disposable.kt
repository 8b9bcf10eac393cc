// Stand-in for the IntelliJ Platform API, for running the plug-in without the IDE.
package com.intellij.openapi

fun interface Disposable {
    fun dispose()
}
