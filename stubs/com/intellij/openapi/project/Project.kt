// Stand-in for the IntelliJ Platform API, for running the plug-in without the IDE.
package com.intellij.openapi.project

import com.intellij.openapi.Disposable
import com.intellij.openapi.actionSystem.AnAction
import javax.swing.Icon

interface Project : Disposable

interface DumbAware

abstract class DumbAwareAction(text: String? = null, description: String? = null, icon: Icon? = null) :
    AnAction(text, description, icon), DumbAware
