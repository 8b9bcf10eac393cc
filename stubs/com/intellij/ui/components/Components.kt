// Stand-in for the IntelliJ Platform API, for running the plug-in without the IDE.
package com.intellij.ui.components

import java.awt.Component
import javax.swing.JLabel
import javax.swing.JScrollPane

open class JBLabel(text: String = "") : JLabel(text)

open class JBScrollPane(view: Component? = null) : JScrollPane(view)
