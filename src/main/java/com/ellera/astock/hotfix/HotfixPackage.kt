/*
 * Describes one hotfix release parsed by AbConfigs.loadHotfixPackages: its version string, its
 * applied_versions list, the jars to update and optional jar names to delete.
 */
package com.ellera.astock.hotfix

import com.google.gson.annotations.SerializedName

data class HotfixPackage private constructor(
    @SerializedName("version")
    val version: String,
    @SerializedName("applied_versions")
    val appliedVersions: List<String>,
    @SerializedName("update_jars")
    val updateJars: List<HotfixJarFile>,
    @SerializedName("delete_jars")
    val deleteJars: List<String>? = null,
)
