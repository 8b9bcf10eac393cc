// Stand-in for the IntelliJ Platform API, for running the plug-in without the IDE.
package com.intellij.openapi.wm.ex

import com.intellij.openapi.wm.ToolWindow
import com.intellij.openapi.wm.ToolWindowManager

interface ToolWindowManagerListener {
    fun toolWindowShown(toolWindow: ToolWindow) {}
    fun stateChanged(toolWindowManager: ToolWindowManager) {}
}
