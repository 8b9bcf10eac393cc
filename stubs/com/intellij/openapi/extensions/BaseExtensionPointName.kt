// Stand-in for the IntelliJ Platform API, for running the plug-in without the IDE.
package com.intellij.openapi.extensions

open class BaseExtensionPointName<T>(val name: String)
