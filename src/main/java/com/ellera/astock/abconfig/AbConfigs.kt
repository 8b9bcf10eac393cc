/*
 * Reads remote flag values through the AB service and parses them into the hotfix, channel and
 * blacklist types. init installs a FlagsmithAB backend built from a decrypted key and the caller's
 * key. Each loader fetches a string under its own decrypted key and parses it with AB's shared
 * Gson. A parse failure is printed and returned as null. setProfile and destroy pass straight
 * through to AB.
 */
package com.ellera.astock.abconfig

import com.ellera.ab.AB
import com.ellera.ab.impl.FlagsmithAB
import com.ellera.astock.core.data.AStockChannel
import com.ellera.astock.hotfix.BlackListConfig
import com.ellera.astock.hotfix.HotfixPackage
import com.ellera.strings.StringDecryptor
import com.google.gson.reflect.TypeToken

object AbConfigs {

    @JvmStatic
    fun init(key: String?) {
        val abKey = StringDecryptor.decrypt(byteArrayOf(), byteArrayOf())
        // The false flag's meaning lies inside AB and is not set here.
        AB.init(FlagsmithAB(abKey, key), false)
    }

    @JvmStatic
    fun loadHotfixPackages(): List<HotfixPackage>? {
        val json = AB.getABString(
            StringDecryptor.decrypt(byteArrayOf(), byteArrayOf()),
            null,
            false,
        )
        return try {
            // The anonymous TypeToken subclass keeps the generic element type through erasure, so
            // Gson builds HotfixPackage objects rather than untyped maps.
            AB.gson.fromJson(
                json,
                object : TypeToken<List<HotfixPackage>>() {}.type,
            )
        } catch (e: Exception) {
            // Malformed or mismatched JSON ends here as null, so callers treat bad config the same
            // as missing config.
            e.printStackTrace()
            null
        }
    }

    @JvmStatic
    fun loadDynamicChannels(): List<AStockChannel.Dynamic>? {
        val json = AB.getABString(
            StringDecryptor.decrypt(byteArrayOf(), byteArrayOf()),
            null,
            false,
        )
        return try {
            AB.gson.fromJson(
                json,
                object : TypeToken<List<AStockChannel.Dynamic>>() {}.type,
            )
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    @JvmStatic
    fun loadBlackList(): BlackListConfig? {
        val json = AB.getABString(
            StringDecryptor.decrypt(byteArrayOf(), byteArrayOf()),
            null,
            false,
        )
        return try {
            AB.gson.fromJson(
                json,
                object : TypeToken<BlackListConfig>() {}.type,
            )
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    @JvmStatic
    fun setProfile(profile: Map<String, Any>) {
        AB.setProfile(profile)
    }

    @JvmStatic
    fun destroy() {
        AB.destroy()
    }
}
