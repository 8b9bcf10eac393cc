/*
 * Gives typed access to the messages.AStockBundle resource bundle; PropertyKey lets the IDE check
 * each key against that bundle.
 */
package com.ellera.astock.bundle

import com.intellij.DynamicBundle
import org.jetbrains.annotations.PropertyKey
import java.util.function.Supplier

private const val BUNDLE_NAME = "messages.AStockBundle"

object AStockBundle : DynamicBundle(BUNDLE_NAME) {
    fun message(
        key: @PropertyKey(resourceBundle = BUNDLE_NAME) String,
        vararg params: Any,
    ): String {
        // The spread passes params on as the values for the message's placeholders.
        return AStockBundle.getMessage(key, *params)
    }

    private fun lazyMessage(
        key: @PropertyKey(resourceBundle = BUNDLE_NAME) String,
        vararg params: Any,
    ): Supplier<String> {
        // Returns a Supplier, so the text is looked up only when get is called.
        return AStockBundle.getLazyMessage(key, *params)
    }
}
