/*
 * Holds the blacklist parsed by AbConfigs.loadBlackList; SerializedName maps the snake_case JSON
 * keys onto three string lists.
 */
package com.ellera.astock.hotfix

import com.google.gson.annotations.SerializedName

data class BlackListConfig private constructor(
    @SerializedName("license_names")
    val licenseNames: List<String>,
    @SerializedName("license_ids")
    val licenseIds: List<String>,
    @SerializedName("machine_ids")
    val machineIds: List<String>,
)
