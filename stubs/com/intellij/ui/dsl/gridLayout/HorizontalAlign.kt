// Stand-in for the IntelliJ Platform API, for running the plug-in without the IDE.
package com.intellij.ui.dsl.gridLayout

enum class HorizontalAlign { FILL }
