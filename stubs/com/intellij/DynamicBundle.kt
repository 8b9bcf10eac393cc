// Stand-in for the IntelliJ Platform API, for running the plug-in without the IDE.
package com.intellij

import java.text.MessageFormat
import java.util.*
import java.util.function.Supplier

open class DynamicBundle(private val bundleName: String) {
    private val bundle by lazy { ResourceBundle.getBundle(bundleName, Locale.getDefault(), javaClass.classLoader) }

    fun getMessage(key: String, vararg params: Any): String = when {
        !bundle.containsKey(key) -> "!$key!"
        params.isEmpty() -> bundle.getString(key)
        else -> MessageFormat.format(bundle.getString(key), *params)
    }

    fun getLazyMessage(key: String, vararg params: Any) = Supplier { getMessage(key, *params) }
}
