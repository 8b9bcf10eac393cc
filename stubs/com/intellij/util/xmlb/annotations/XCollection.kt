// Stand-in for the IntelliJ Platform API, for running the plug-in without the IDE.
package com.intellij.util.xmlb.annotations

annotation class XCollection(val propertyElementName: String = "", val style: Style = Style.v1) {
    enum class Style { v1, v2 }
}
