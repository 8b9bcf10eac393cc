/*
 * Holds one license-check outcome: a status, an optional JSON payload and optional error text,
 * plus lazily parsed views over the payload. Every derived property starts from parsedJson, so an
 * absent or malformed payload makes each of them null rather than throwing. Equality, hashing and
 * toString cover only the three constructor fields, never the lazy values.
 */
package com.ellera.astock.license

import com.google.gson.JsonObject
import com.google.gson.JsonParser

data class ALicenseResult(
    val state: SupportStatus,
    val data: String? = null,
    val errorMsg: String? = null,
) {

    /** 是否已激活(key/stamp/eval 三种激活态) */
    fun isActivated(): Boolean = state in setOf(
        SupportStatus.KEY,
        SupportStatus.STAMP,
        SupportStatus.EVAL,
    )

    /** 解析 data 为 JsonObject（懒加载，parse 失败返回 null） */
    val parsedJson: JsonObject? by lazy {
        data?.let {
            try {
                // Parsed once, on first access; text that is valid JSON but not an object also
                // fails asJsonObject, lands in the catch and yields null.
                JsonParser.parseString(it).asJsonObject
            } catch (e: Exception) {
                null
            }
        }
    }

    /** 授权 id（解析失败返回 null） */
    val licenseId: String? by lazy {
        parsedJson?.get("licenseId")?.asJsonPrimitive?.asString
    }

    /** 授权方名称 */
    val licenseeName: String? by lazy {
        parsedJson?.get("licenseeName")?.asJsonPrimitive?.asString
    }

    /** 取 code 为 PASTOCK 的产品条目中的字段 */
    val productKey: String? by lazy {
        // A missing products key, or no entry whose code matches, short-circuits the chain to
        // null.
        parsedJson
            ?.get("products")
            ?.asJsonArray
            ?.firstOrNull { (it as JsonObject).get("code")?.asJsonPrimitive?.asString == "PASTOCK" }
            ?.asJsonObject
            ?.get("")
            ?.asJsonPrimitive
            ?.asString
    }

    override fun toString(): String =
        "ALicenseResult(state=$state, data=$data, errorMsg=$errorMsg)"

    override fun hashCode(): Int {
        var result = state.hashCode()
        result = 31 * result + (data?.hashCode() ?: 0)
        result = 31 * result + (errorMsg?.hashCode() ?: 0)
        return result
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ALicenseResult) return false
        if (state != other.state) return false
        if (data != other.data) return false
        if (errorMsg != other.errorMsg) return false
        return true
    }
}
