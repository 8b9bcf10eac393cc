/*
 * Describes one jar of a hotfix: download url, md5 string, and an optional jar name and old_jar
 * list, read from JSON.
 */
package com.ellera.astock.hotfix

import com.google.gson.annotations.SerializedName

data class HotfixJarFile private constructor(
    @SerializedName("url")
    val url: String,
    @SerializedName("md5")
    val md5: String,
    @SerializedName("jar")
    val jar: String? = null,
    @SerializedName("old_jar")
    val oldJars: List<String>? = null,
)
